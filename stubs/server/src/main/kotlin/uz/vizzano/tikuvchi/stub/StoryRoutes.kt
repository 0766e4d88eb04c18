package uz.vizzano.tikuvchi.stub

import java.awt.Color
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter
import javax.imageio.ImageIO
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonObject

private val StoryTime = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")

/** A story lives this long after it was posted. */
private const val StoryLifeHours = 24L

/**
 * Stories (tables stories, story_views, story_reactions). A story's author is its user_id; the
 * list groups live stories per author and hides authors blocked either way ([Db.blockedBetween]).
 */
fun Routes.storyRoutes(server: StubServer) {
    val db = server.db

    fun now(): String = LocalDateTime.now().format(StoryTime)

    fun expiresAt(story: JsonObject): LocalDateTime =
        LocalDateTime.parse(story.str("created_at"), StoryTime).plusHours(StoryLifeHours)

    /** The live story [id] that [userId] may see, or null. */
    fun visible(id: Int?, userId: Int): JsonObject? = db.find("stories", id)?.takeIf {
        expiresAt(it).isAfter(LocalDateTime.now()) && !db.blockedBetween(userId, it.int("user_id")!!)
    }

    /** Seed stories carry a colour instead of a file: it is drawn once into a stored PNG. */
    fun mediaUrl(story: JsonObject): String {
        story.str("media_url")?.let { return it }
        val image = BufferedImage(360, 640, BufferedImage.TYPE_INT_RGB)
        image.createGraphics().apply {
            color = Color.decode(story.str("color") ?: "#4F46E5")
            fillRect(0, 0, image.width, image.height)
            dispose()
        }
        val png = ByteArrayOutputStream().also { ImageIO.write(image, "png", it) }.toByteArray()
        val url = server.storeMedia(png, "image/png")
        db.update("stories", story.int("id")!!) { it.with("media_url" to url) }
        return url
    }

    fun employeeOf(userId: Int?): JsonObject? =
        db.find("users", userId)?.int("employee_id")?.let { db.find("employees", it) }

    fun storyJson(story: JsonObject, userId: Int): JsonObject {
        val id = story.int("id")
        return obj(
            "id" to id,
            "media_type" to (story.str("media_type") ?: "image"),
            "media_url" to mediaUrl(story),
            "caption" to story.str("caption"),
            "views_count" to db.table("story_views").count { it.int("story_id") == id },
            "my_reaction" to db.table("story_reactions")
                .firstOrNull { it.int("story_id") == id && it.int("user_id") == userId }?.str("emoji"),
            "created_at" to story.str("created_at"),
            "expires_at" to expiresAt(story).format(StoryTime),
        )
    }

    /** One row per emoji, the most given first; mine marks the signed-in user's own. */
    fun reactionsJson(storyId: Int, userId: Int): JsonObject = obj(
        "reactions" to db.table("story_reactions").filter { it.int("story_id") == storyId }
            .groupBy { it.str("emoji") }
            .map { (emoji, rows) -> obj("emoji" to emoji, "count" to rows.size, "mine" to rows.any { it.int("user_id") == userId }) }
            .sortedByDescending { it.int("count") },
    )

    /** Groups: mine first, then those with unseen stories, then the latest posted first. */
    get("api/stories") { call ->
        val me = call.userId!!
        val live = db.table("stories").filter { visible(it.int("id"), me) != null }
        val seen = db.table("story_views").filter { it.int("user_id") == me }.mapNotNull { it.int("story_id") }.toSet()
        val groups = live.groupBy { it.int("user_id")!! }.map { (author, stories) ->
            val ordered = stories.sortedBy { it.str("created_at") }
            val employee = employeeOf(author)
            obj(
                "employee_id" to employee?.int("id"),
                "name" to employee?.str("name"),
                "avatar_url" to employee?.str("avatar_url"),
                "is_mine" to (author == me),
                "has_unseen" to (author != me && ordered.any { it.int("id") !in seen }),
                "stories" to ordered.map { storyJson(it, me) },
            )
        }.sortedWith(
            compareByDescending<JsonObject> { it.bool("is_mine") }
                .thenByDescending { it.bool("has_unseen") }
                .thenByDescending { it.list("stories").last().jsonObject.str("created_at") },
        )
        json(toJson(groups))
    }

    /** Multipart: "media" (the file; a video/ type makes a video story) and an optional "caption". */
    post("api/stories") { call ->
        val parts = call.parts()
        val media = parts.firstOrNull { it.name == "media" && it.bytes.isNotEmpty() }
            ?: return@post validation(mapOf("media" to listOf("Rasm yoki video tanlang")))
        val type = media.contentType ?: "application/octet-stream"
        val story = db.insert(
            "stories",
            obj(
                "user_id" to call.userId,
                "media_type" to if (type.startsWith("video/")) "video" else "image",
                "media_url" to server.storeMedia(media.bytes, type),
                "caption" to parts.firstOrNull { it.name == "caption" }?.text?.takeIf { it.isNotBlank() },
                "created_at" to now(),
            ),
        )
        json(storyJson(story, call.userId!!), 201)
    }

    /** Opening someone else's story records my view of it once. */
    get("api/stories/{story}") { call ->
        val me = call.userId!!
        val story = visible(call.params[0].toIntOrNull(), me) ?: return@get error(404, "Story topilmadi")
        val id = story.int("id")
        if (story.int("user_id") != me && db.table("story_views").none { it.int("story_id") == id && it.int("user_id") == me }) {
            db.insert("story_views", obj("story_id" to id, "user_id" to me, "viewed_at" to now()))
        }
        json(storyJson(story, me))
    }

    delete("api/stories/{story}") { call ->
        val story = db.find("stories", call.params[0].toIntOrNull()) ?: return@delete error(404, "Story topilmadi")
        if (story.int("user_id") != call.userId) return@delete error(403, "Faqat o'z story'ingizni o'chira olasiz")
        val id = story.int("id")!!
        db.delete("stories", id)
        db.table("story_views").removeIf { it.int("story_id") == id }
        db.table("story_reactions").removeIf { it.int("story_id") == id }
        noContent()
    }

    /** Who viewed my story, the latest first, each with the reaction they left. */
    get("api/stories/{story}/viewers") { call ->
        val story = db.find("stories", call.params[0].toIntOrNull()) ?: return@get error(404, "Story topilmadi")
        if (story.int("user_id") != call.userId) return@get error(403, "Faqat o'z story'ingiz ko'ruvchilari")
        val id = story.int("id")
        val viewers = db.table("story_views").filter { it.int("story_id") == id }
            .sortedByDescending { it.str("viewed_at") }
            .map { view ->
                val employee = employeeOf(view.int("user_id"))
                obj(
                    "user_id" to view.int("user_id"),
                    "name" to employee?.str("name"),
                    "avatar_url" to employee?.str("avatar_url"),
                    "viewed_at" to view.str("viewed_at"),
                    "reaction" to db.table("story_reactions")
                        .firstOrNull { it.int("story_id") == id && it.int("user_id") == view.int("user_id") }?.str("emoji"),
                )
            }
        json(toJson(viewers))
    }

    /** One reaction per user: a new emoji replaces mine, the same emoji again takes it back. */
    post("api/stories/{story}/reactions") { call ->
        val me = call.userId!!
        val story = visible(call.params[0].toIntOrNull(), me) ?: return@post error(404, "Story topilmadi")
        val emoji = call.json().str("emoji")
        if (emoji.isNullOrBlank()) return@post validation(mapOf("emoji" to listOf("Emoji tanlang")))
        val id = story.int("id")!!
        val mine = db.table("story_reactions").firstOrNull { it.int("story_id") == id && it.int("user_id") == me }
        db.table("story_reactions").removeIf { it.int("story_id") == id && it.int("user_id") == me }
        if (mine?.str("emoji") != emoji) {
            db.insert("story_reactions", obj("story_id" to id, "user_id" to me, "emoji" to emoji, "created_at" to now()))
        }
        json(reactionsJson(id, me))
    }

    delete("api/stories/{story}/reactions") { call ->
        val me = call.userId!!
        val story = visible(call.params[0].toIntOrNull(), me) ?: return@delete error(404, "Story topilmadi")
        val id = story.int("id")!!
        db.table("story_reactions").removeIf { it.int("story_id") == id && it.int("user_id") == me }
        json(reactionsJson(id, me))
    }
}
