/*
 * A conversation's messages (the tables are described in ChatRoutes.kt), group members, the
 * broadcasting auth and the websocket route. Every change is broadcast on the chat's channel
 * private-chat.{id} (message.sent / message.updated / message.deleted); a new message also goes to
 * the other members' private-user.{id} channels, for their chat lists.
 */
package uz.vizzano.tikuvchi.stub

import java.time.LocalDateTime
import java.time.format.DateTimeFormatter
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonObject

/** Messages per history page. */
private const val PageSize = 20

/** A story lives this long after it is posted. */
private const val StoryHours = 24L

private val MessageTimeFormat: DateTimeFormatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")

fun Routes.messageRoutes(server: StubServer) {
    val db = server.db

    ws("app/{key}") { server.realtime.listener() }

    // Signs a channel subscription for the signed-in user: their own user channel, the chats they
    // are a member of, and the presence list of everyone online.
    post("api/broadcasting/auth") { call ->
        val me = call.userId!!
        val form = call.form()
        val socketId = form["socket_id"].orEmpty()
        val channel = form["channel_name"].orEmpty()
        val allowed = when {
            channel == "presence-online" -> true
            channel.startsWith("private-user.") -> channel.removePrefix("private-user.").toIntOrNull() == me
            channel.startsWith("private-chat.") ->
                channel.removePrefix("private-chat.").toIntOrNull()?.let { db.isMember(it, me) } == true
            else -> false
        }
        if (!allowed) return@post error(403, "Forbidden")
        server.realtime.users[socketId] = me
        if (channel.startsWith("presence-")) {
            val channelData = obj("user_id" to me.toString(), "user_info" to obj("name" to db.userName(me))).toString()
            json(obj("auth" to server.realtime.sign(socketId, channel, channelData), "channel_data" to channelData))
        } else {
            json(obj("auth" to server.realtime.sign(socketId, channel)))
        }
    }

    // History, oldest first: the newest page, or the page before the message ?before=.
    get("api/chats/{chat}/messages") { call ->
        val chatId = call.params[0].toIntOrNull()
        if (chatId == null || !db.isMember(chatId, call.userId!!)) return@get error(404, "Suhbat topilmadi")
        val all = db.table("messages")
            .filter { it.int("chat_id") == chatId && it.bool("deleted") != true }
            .sortedWith(compareBy({ it.str("created_at").orEmpty() }, { it.int("id") ?: 0 }))
        val before = call.query["before"]?.toIntOrNull()
        val older = if (before == null) all else all.take(all.indexOfFirst { it.int("id") == before }.coerceAtLeast(0))
        json(obj("data" to older.takeLast(PageSize).map { db.messageJson(it, call.userId) }, "has_more" to (older.size > PageSize)))
    }

    post("api/chats/{chat}/messages") { call ->
        val me = call.userId!!
        val chat = db.find("chats", call.params[0].toIntOrNull())
        if (chat == null || !db.isMember(chat.int("id")!!, me)) return@post error(404, "Suhbat topilmadi")
        val body = call.json()
        val text = body.str("text").orEmpty().trim()
        if (text.isEmpty()) return@post validation(mapOf("text" to listOf("Xabar matnini yozing")))
        // A 422 with the reason: the app reads 401 and 403 as an ended session.
        db.writeError(chat, me)?.let { return@post validation(mapOf("text" to listOf(it))) }
        val row = db.insert("messages", db.newMessage(chat, me, "text", text, null).with(
            "story_id" to body.int("story_id"),
            "reply_to_id" to body.int("reply_to_id"),
        ))
        server.broadcastSent(row)
        json(db.messageJson(row, me), 201)
    }

    put("api/messages/{message}") { call ->
        val message = db.ownMessage(call) ?: return@put error(404, "Xabar topilmadi")
        val text = call.json().str("text").orEmpty().trim()
        if (text.isEmpty()) return@put validation(mapOf("text" to listOf("Xabar matnini yozing")))
        val row = db.update("messages", message.int("id")!!) { it.with("text" to text, "edited" to true) }!!
        server.broadcastUpdated(row)
        json(db.messageJson(row, call.userId))
    }

    delete("api/messages/{message}") { call ->
        val message = db.ownMessage(call) ?: return@delete error(404, "Xabar topilmadi")
        db.update("messages", message.int("id")!!) { it.with("deleted" to true) }
        server.realtime.broadcast(
            "private-chat.${message.int("chat_id")}",
            "message.deleted",
            obj("id" to message.int("id"), "chat_id" to message.int("chat_id")),
        )
        noContent()
    }

    // One reaction per user per emoji: adding it again changes nothing.
    post("api/messages/{message}/reactions") { call ->
        val me = call.userId!!
        val message = db.visibleMessage(call) ?: return@post error(404, "Xabar topilmadi")
        val emoji = call.json().str("emoji").orEmpty()
        if (emoji.isEmpty()) return@post validation(mapOf("emoji" to listOf("Reaksiyani tanlang")))
        val reactions = message.list("reactions").map { it.jsonObject }
        val row = if (reactions.any { it.int("user_id") == me && it.str("emoji") == emoji }) message
        else db.update("messages", message.int("id")!!) { it.with("reactions" to reactions + obj("user_id" to me, "emoji" to emoji)) }!!
        server.broadcastUpdated(row)
        json(db.messageJson(row, me))
    }

    delete("api/messages/{message}/reactions") { call ->
        val me = call.userId!!
        val message = db.visibleMessage(call) ?: return@delete error(404, "Xabar topilmadi")
        val emoji = call.query["emoji"].orEmpty()
        val row = db.update("messages", message.int("id")!!) {
            it.with("reactions" to it.list("reactions").filterNot { r -> r.jsonObject.int("user_id") == me && r.jsonObject.str("emoji") == emoji })
        }!!
        server.broadcastUpdated(row)
        json(db.messageJson(row, me))
    }

    // A copy of the message in another chat of mine, sent by me and marked forwarded.
    post("api/messages/{message}/forward") { call ->
        val me = call.userId!!
        val message = db.visibleMessage(call) ?: return@post error(404, "Xabar topilmadi")
        val target = db.find("chats", call.json().int("chat_id"))
        if (target == null || !db.isMember(target.int("id")!!, me)) {
            return@post validation(mapOf("chat_id" to listOf("Suhbat topilmadi")))
        }
        db.writeError(target, me)?.let { return@post validation(mapOf("chat_id" to listOf(it))) }
        val row = db.insert(
            "messages",
            db.newMessage(target, me, message.str("type") ?: "text", message.str("text"), message.str("file_url"))
                .with("forwarded" to true),
        )
        server.broadcastSent(row)
        json(db.messageJson(row, me), 201)
    }

    // Marks the others' messages read by me; each one changed is broadcast with its new read list.
    post("api/chats/{chat}/read") { call ->
        val me = call.userId!!
        val chatId = call.params[0].toIntOrNull()
        if (chatId == null || !db.isMember(chatId, me)) return@post error(404, "Suhbat topilmadi")
        db.table("messages")
            .filter { m ->
                m.int("chat_id") == chatId && m.int("sender_id") != me && m.str("type") != "system" &&
                    m.bool("deleted") != true && m.list("reads").none { it.jsonObject.int("user_id") == me }
            }
            .forEach { m ->
                val row = db.update("messages", m.int("id")!!) {
                    it.with("reads" to it.list("reads") + obj("user_id" to me, "read_at" to nowTime()))
                }!!
                server.broadcastUpdated(row)
            }
        noContent()
    }

    // Members matching ?search= (name or position), the total count and my own permissions.
    get("api/chats/{chat}/members") { call ->
        val me = call.userId!!
        val chatId = call.params[0].toIntOrNull()
        val mine = db.table("chat_members").firstOrNull { it.int("chat_id") == chatId && it.int("user_id") == me }
            ?: return@get error(404, "Suhbat topilmadi")
        val search = call.query["search"].orEmpty().trim().lowercase()
        val rows = db.table("chat_members").filter { it.int("chat_id") == chatId }
        val members = rows.map { member ->
            val user = db.find("users", member.int("user_id"))
            val employee = db.employeeOf(member.int("user_id"))
            obj(
                "user_id" to member.int("user_id"),
                "employee_id" to employee?.int("id"),
                "name" to (employee?.str("name") ?: user?.str("username")),
                "avatar_url" to employee?.str("avatar_url"),
                "position" to employee?.str("position"),
                "department" to employee?.str("department"),
                "group" to employee?.str("group"),
                "is_creator" to (member.bool("is_creator") == true),
                "can_send_message" to (member.bool("can_send_message") != false),
                "can_remove" to false,
            )
        }.filter {
            search.isEmpty() || it.str("name").orEmpty().lowercase().contains(search) ||
                it.str("position").orEmpty().lowercase().contains(search)
        }.sortedWith(compareBy({ it.bool("is_creator") != true }, { it.str("name") }))
        val creator = mine.bool("is_creator") == true
        json(
            obj(
                "members" to members,
                "count" to rows.size,
                "permissions" to obj(
                    "can_send_message" to (mine.bool("can_send_message") != false),
                    "can_add_members" to creator,
                    "can_edit_permissions" to creator,
                ),
            ),
        )
    }
}

/** A user's display name: their employee's name, or the login. */
fun Db.userName(userId: Int?): String? = employeeOf(userId)?.str("name") ?: find("users", userId)?.str("username")

/** Why [me] may not write to [chat] (read-only member, or a block in a personal chat), or null. */
fun Db.writeError(chat: JsonObject, me: Int): String? {
    val chatId = chat.int("id")!!
    val member = table("chat_members").firstOrNull { it.int("chat_id") == chatId && it.int("user_id") == me }
    if (member?.bool("can_send_message") == false) return "Bu guruhga faqat rahbariyat yozadi"
    val other = if (chat.str("type") == "personal") memberIds(chatId).firstOrNull { it != me } else null
    if (other != null && blockedBetween(me, other)) return "Bu foydalanuvchi bilan yozishib bo'lmaydi"
    return null
}

/** A new message row of [me] in [chat]; in my own complaint chat the sender is masked. */
fun Db.newMessage(chat: JsonObject, me: Int, type: String, text: String?, fileUrl: String?): JsonObject = obj(
    "chat_id" to chat.int("id"), "sender_id" to me, "type" to type, "text" to text, "file_url" to fileUrl,
    "story_id" to null, "reply_to_id" to null, "forwarded" to false, "edited" to false, "deleted" to false,
    "masked" to (chat.str("type") == "complaint" && chat.int("created_by") == me),
    "created_at" to nowTime(), "reactions" to emptyList<Any>(), "reads" to emptyList<Any>(),
)

/** The message {message} if it is not deleted and its chat is mine. */
private fun Db.visibleMessage(call: Call): JsonObject? = find("messages", call.params[0].toIntOrNull())
    ?.takeIf { it.bool("deleted") != true && isMember(it.int("chat_id")!!, call.userId!!) }

/** The message {message} if it is mine and not deleted. */
private fun Db.ownMessage(call: Call): JsonObject? =
    visibleMessage(call)?.takeIf { it.int("sender_id") == call.userId }

/**
 * A message as the app's MessageDto reads it for [viewer]. A masked sender is shown as "Anonim",
 * and its user_id goes to nobody but the sender.
 */
fun Db.messageJson(m: JsonObject, viewer: Int?): JsonObject {
    val masked = m.bool("masked") == true
    val reply = find("messages", m.int("reply_to_id"))?.takeIf { it.bool("deleted") != true }
    val storyId = m.int("story_id")
    val story = find("stories", storyId)
    return obj(
        "id" to m.int("id"),
        "chat_id" to m.int("chat_id"),
        "user_id" to m.int("sender_id")?.takeIf { !masked || it == viewer },
        "sender_name" to (if (masked) "Anonim" else userName(m.int("sender_id"))),
        "is_masked" to masked,
        "is_forwarded" to (m.bool("forwarded") == true),
        "type" to m.str("type"),
        "text" to m.str("text"),
        "file_url" to m.str("file_url"),
        "reply_to" to reply?.let {
            obj(
                "id" to it.int("id"),
                "sender_name" to (if (it.bool("masked") == true) "Anonim" else userName(it.int("sender_id"))),
                "text" to messagePreview(it),
                "type" to it.str("type"),
            )
        },
        "story" to storyId?.let {
            obj(
                "id" to it,
                "employee_id" to employeeOf(story?.int("user_id"))?.int("id"),
                "media_url" to story?.str("media_url"),
                "media_type" to story?.str("media_type"),
                "expired" to (story == null || !storyLive(story)),
            )
        },
        "reactions" to m.list("reactions").map { it.jsonObject }.groupBy { it.str("emoji") }
            .map { (emoji, rows) -> obj("emoji" to emoji, "user_ids" to rows.mapNotNull { it.int("user_id") }) },
        "is_edited" to (m.bool("edited") == true),
        "created_at" to m.str("created_at"),
        "read_by" to m.list("reads").mapNotNull { it.jsonObject.int("user_id") },
    )
}

private fun storyLive(story: JsonObject): Boolean =
    LocalDateTime.parse(story.str("created_at"), MessageTimeFormat).plusHours(StoryHours).isAfter(LocalDateTime.now())

/** message.sent on the chat's channel and on the other members' user channels. */
fun StubServer.broadcastSent(row: JsonObject) {
    val chatId = row.int("chat_id")!!
    realtime.broadcast("private-chat.$chatId", "message.sent") { db.messageJson(row, it) }
    db.memberIds(chatId).filter { it != row.int("sender_id") }
        .forEach { realtime.broadcast("private-user.$it", "message.sent", db.messageJson(row, it)) }
}

private fun StubServer.broadcastUpdated(row: JsonObject) =
    realtime.broadcast("private-chat.${row.int("chat_id")}", "message.updated") { db.messageJson(row, it) }
