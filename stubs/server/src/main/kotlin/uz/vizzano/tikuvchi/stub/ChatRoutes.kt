/*
 * Chat tables (seed.json), shared with MessageRoutes.kt and StoryRoutes.kt. Times are
 * "yyyy-MM-dd HH:mm:ss" strings (seed: "@day-1 09:30:00"), so they sort as text.
 *
 * chats:        id, type ("personal" | "group" | "complaint"), name (groups and complaints; a personal
 *               chat is named after the other member's employee), image_url, created_by (user id),
 *               created_at. A complaint chat belongs to its created_by, one per user.
 * chat_members: id, chat_id, user_id, can_send_message (false in a read-only group for plain members),
 *               is_creator.
 * messages:     id, chat_id, sender_id (user id), type ("text" | "image" | "voice" | "system"), text,
 *               file_url, story_id (a story reply), reply_to_id, forwarded, edited, deleted, masked
 *               (a complaint: the sender is shown to nobody but the sender), created_at,
 *               reactions [{user_id, emoji}], reads [{user_id, read_at}] (the sender is not in reads).
 * blocks:       id, user_id, blocked_user_id. While either of two users blocks the other, their
 *               personal chat cannot be written to and their stories are hidden both ways
 *               ([Db.blockedBetween]).
 */
package uz.vizzano.tikuvchi.stub

import java.time.LocalDateTime
import java.time.format.DateTimeFormatter
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonObject

/** The users who read anonymous complaints (rahbariyat). */
val ComplaintReaderIds = listOf(6)

private const val ComplaintMaxLength = 4096

private val TimeFormat: DateTimeFormatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")

/** Now, as the chat tables write times. */
fun nowTime(): String = LocalDateTime.now().format(TimeFormat)

fun Routes.chatRoutes(server: StubServer) {
    val db = server.db

    // Chats of one type that the user is a member of, newest activity first.
    get("api/chats") { call ->
        val me = call.userId!!
        val type = call.query["type"] ?: "personal"
        val search = call.query["search"].orEmpty().trim().lowercase()
        val rows = db.table("chats")
            .filter { it.str("type") == type && db.isMember(it.int("id")!!, me) }
            .map { db.chatSummary(it, me) }
            .filter {
                search.isEmpty() || it.str("name").orEmpty().lowercase().contains(search) ||
                    it.str("last_message").orEmpty().lowercase().contains(search)
            }
            .sortedByDescending { it.str("last_message_at").orEmpty() }
        json(toJson(rows))
    }

    // Staff search: every employee but me; one without an active account has no user_id.
    get("api/chats/contacts") { call ->
        val me = db.find("users", call.userId)!!
        val search = call.query["search"].orEmpty().trim().lowercase()
        val rows = db.table("employees")
            .filter { it.int("id") != me.int("employee_id") }
            .filter { search.isEmpty() || it.str("name").orEmpty().lowercase().contains(search) }
            .sortedBy { it.str("name") }
            .map { db.contactJson(it) }
        json(toJson(rows))
    }

    get("api/chats/contacts/{employee}") { call ->
        val employee = db.find("employees", call.params[0].toIntOrNull()) ?: return@get error(404, "Xodim topilmadi")
        json(db.contactJson(employee))
    }

    // The personal chat of the two users, created when there is none.
    post("api/chats/personal") { call ->
        val me = call.userId!!
        val other = call.json().int("user_id")
        val user = db.find("users", other)
        if (user == null || other == me || user.bool("is_active") == false) {
            return@post validation(mapOf("user_id" to listOf("Foydalanuvchi topilmadi")))
        }
        val chat = db.personalChat(me, other!!) ?: db.insert(
            "chats",
            obj("type" to "personal", "name" to null, "image_url" to null, "created_by" to me, "created_at" to nowTime()),
        ).also { chat ->
            listOf(me, other).forEach { userId ->
                db.insert(
                    "chat_members",
                    obj("chat_id" to chat.int("id"), "user_id" to userId, "can_send_message" to true, "is_creator" to (userId == me)),
                )
            }
        }
        json(db.chatSummary(chat, me))
    }

    // Appends to the user's complaint chat (created with the readers when there is none); the
    // message is masked (newMessage), so readers do not see who wrote it.
    post("api/chats/complaint") { call ->
        val me = call.userId!!
        val text = call.json().str("text").orEmpty().trim()
        if (text.isEmpty()) return@post validation(mapOf("text" to listOf("Murojaat matnini yozing")))
        if (text.length > ComplaintMaxLength) {
            return@post validation(mapOf("text" to listOf("Murojaat $ComplaintMaxLength belgidan oshmasin")))
        }
        val chat = db.table("chats").firstOrNull { it.str("type") == "complaint" && it.int("created_by") == me }
            ?: db.insert(
                "chats",
                obj("type" to "complaint", "name" to "Anonim murojaat", "image_url" to null, "created_by" to me, "created_at" to nowTime()),
            ).also { chat ->
                (listOf(me) + ComplaintReaderIds.filter { it != me }).forEach { userId ->
                    db.insert(
                        "chat_members",
                        obj("chat_id" to chat.int("id"), "user_id" to userId, "can_send_message" to true, "is_creator" to (userId == me)),
                    )
                }
            }
        server.broadcastSent(db.insert("messages", db.newMessage(chat, me, "text", text, null)))
        json(db.chatSummary(chat, me))
    }

    get("api/users/{user}/block") { call ->
        json(obj("blocked" to db.blocks(call.userId!!, call.params[0].toIntOrNull())))
    }

    post("api/users/{user}/block") { call ->
        val me = call.userId!!
        val other = call.params[0].toIntOrNull()
        if (db.find("users", other) == null) return@post error(404, "Foydalanuvchi topilmadi")
        if (other == me) return@post validation(mapOf("user" to listOf("O'zingizni bloklab bo'lmaydi")))
        if (!db.blocks(me, other)) db.insert("blocks", obj("user_id" to me, "blocked_user_id" to other))
        json(obj("blocked" to true))
    }

    delete("api/users/{user}/block") { call ->
        val me = call.userId!!
        val other = call.params[0].toIntOrNull()
        db.table("blocks").removeIf { it.int("user_id") == me && it.int("blocked_user_id") == other }
        json(obj("blocked" to false))
    }
}

fun Db.isMember(chatId: Int, userId: Int): Boolean =
    table("chat_members").any { it.int("chat_id") == chatId && it.int("user_id") == userId }

fun Db.memberIds(chatId: Int): List<Int> =
    table("chat_members").filter { it.int("chat_id") == chatId }.mapNotNull { it.int("user_id") }

/** Whether [userId] blocks [otherId]. */
fun Db.blocks(userId: Int, otherId: Int?): Boolean =
    table("blocks").any { it.int("user_id") == userId && it.int("blocked_user_id") == otherId }

/** Whether either user blocks the other. */
fun Db.blockedBetween(a: Int, b: Int): Boolean = blocks(a, b) || blocks(b, a)

/** The personal chat whose members are exactly the two users. */
fun Db.personalChat(a: Int, b: Int): JsonObject? = table("chats").firstOrNull {
    it.str("type") == "personal" && memberIds(it.int("id")!!).toSet() == setOf(a, b)
}

/** The employee of a user, if any. */
fun Db.employeeOf(userId: Int?): JsonObject? = find("users", userId)?.let { find("employees", it.int("employee_id")) }

/** An employee as the app's ChatContactDto reads it. */
fun Db.contactJson(employee: JsonObject): JsonObject {
    val user = find("users", employee.int("user_id"))
    return obj(
        "employee_id" to employee.int("id"),
        "user_id" to user?.takeIf { it.bool("is_active") != false }?.int("id"),
        "name" to employee.str("name"),
        "avatar_url" to employee.str("avatar_url"),
        "position" to employee.str("position"),
        "department" to employee.str("department"),
    )
}

/** How a message reads in the chat list. */
fun messagePreview(message: JsonObject): String = when (message.str("type")) {
    "image" -> "Rasm"
    "voice" -> "Ovozli xabar"
    else -> message.str("text").orEmpty()
}

/**
 * A chat as the app's ChatDto reads it for [me]: the last message that is not deleted, and the
 * count of the others' messages (not system ones) that I have not read, or -1 when the last
 * message is mine.
 */
fun Db.chatSummary(chat: JsonObject, me: Int): JsonObject {
    val chatId = chat.int("id")!!
    val messages = table("messages").filter { it.int("chat_id") == chatId && it.bool("deleted") != true }
    val last = messages.maxWithOrNull(compareBy({ it.str("created_at").orEmpty() }, { it.int("id") ?: 0 }))
    val unread = messages.count { m ->
        m.str("type") != "system" && m.int("sender_id") != me &&
            m.list("reads").none { it.jsonObject.int("user_id") == me }
    }
    val other = if (chat.str("type") == "personal") memberIds(chatId).firstOrNull { it != me } else null
    val otherEmployee = employeeOf(other)
    return obj(
        "id" to chatId,
        "type" to chat.str("type"),
        "name" to (if (other != null) otherEmployee?.str("name") else chat.str("name")),
        "image_url" to (if (other != null) otherEmployee?.str("avatar_url") else chat.str("image_url")),
        "last_message" to last?.let { messagePreview(it) },
        "new_message_count" to (if (last != null && last.int("sender_id") == me) -1 else unread),
        "last_message_at" to (last?.str("created_at") ?: chat.str("created_at")),
        "other_user_id" to other,
    )
}
