package uz.vizzano.tikuvchi.stub

import java.util.concurrent.ConcurrentHashMap
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.jsonObject
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener

/**
 * The Reverb websocket (Pusher protocol) at app/{key}. A socket gets its id in
 * pusher:connection_established, subscribes to private-/presence- channels with the signature that
 * POST api/broadcasting/auth gave ([sign]), gets what the API [broadcast]s to its channels and the
 * client- events of the other subscribers, and answers pusher:ping with pusher:pong. Presence
 * channels keep their member lists (pusher_internal:member_added / member_removed).
 */
class Realtime(private val server: StubServer) {
    /** One open socket: its id and, per subscribed channel, its presence member (null on private channels). */
    private class Connection(val id: String, val socket: WebSocket) {
        val channels = mutableMapOf<String, Member?>()
    }

    private class Member(val userId: String, val info: JsonElement)

    private val connections = mutableListOf<Connection>()

    /** The user that api/broadcasting/auth signed each socket id for. */
    val users = ConcurrentHashMap<String, Int>()

    /** Sends [event] with [data] to every socket subscribed to [channel]. */
    fun broadcast(channel: String, event: String, data: JsonElement) = broadcast(channel, event) { data }

    /** Sends [event] to every socket subscribed to [channel], with the data for its user (null when unknown). */
    fun broadcast(channel: String, event: String, dataFor: (Int?) -> JsonElement) = synchronized(this) {
        connections.filter { channel in it.channels }
            .forEach { it.socket.send(frame(event, channel, dataFor(users[it.id]).toString())) }
    }

    /** Whether any socket is subscribed to [channel]. */
    fun isSubscribed(channel: String): Boolean = synchronized(this) { connections.any { channel in it.channels } }

    /** "key:" + HMAC-SHA256 hex of "socket_id:channel" (presence: ":channel_data" added) with the app secret. */
    fun sign(socketId: String, channel: String, channelData: String? = null): String {
        val mac = Mac.getInstance("HmacSHA256").apply { init(SecretKeySpec(AppSecret.toByteArray(), "HmacSHA256")) }
        val text = listOfNotNull(socketId, channel, channelData).joinToString(":")
        return "$AppKey:" + mac.doFinal(text.toByteArray()).joinToString("") { "%02x".format(it) }
    }

    fun listener(): WebSocketListener = object : WebSocketListener() {
        private lateinit var connection: Connection

        override fun onOpen(webSocket: WebSocket, response: Response) {
            synchronized(this@Realtime) {
                connection = Connection("${(1..999_999_999).random()}.${(1..999_999_999).random()}", webSocket)
                connections += connection
                webSocket.send(frame("pusher:connection_established", null, obj("socket_id" to connection.id, "activity_timeout" to 30).toString()))
            }
        }

        override fun onMessage(webSocket: WebSocket, text: String): Unit = synchronized(this@Realtime) {
            val message = Json.parseToJsonElement(text).jsonObject
            val event = message.str("event").orEmpty()
            val data = message["data"]
            when {
                event == "pusher:ping" -> webSocket.send(frame("pusher:pong", null, "{}"))
                event == "pusher:subscribe" -> subscribe(connection, data as? JsonObject ?: JsonObject(emptyMap()))
                event == "pusher:unsubscribe" -> (data as? JsonObject)?.str("channel")?.let { leave(connection, it) }
                // Client events go to the channel's other sockets, only from a subscriber of a
                // private or presence channel.
                event.startsWith("client-") -> {
                    val channel = message.str("channel") ?: return@synchronized
                    if (channel in connection.channels && !channel.startsWith("public")) {
                        val payload = if (data is JsonPrimitive) data.content else data.toString()
                        connections.filter { it !== connection && channel in it.channels }
                            .forEach { it.socket.send(frame(event, channel, payload)) }
                    }
                }
            }
        }

        override fun onClosing(webSocket: WebSocket, code: Int, reason: String) {
            webSocket.close(code, null)
            close()
        }

        override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) = close()

        private fun close(): Unit = synchronized(this@Realtime) {
            if (!::connection.isInitialized || connection !in connections) return
            connection.channels.keys.toList().forEach { leave(connection, it) }
            connections -= connection
        }
    }

    private fun subscribe(connection: Connection, data: JsonObject) {
        val channel = data.str("channel").orEmpty()
        val channelData = data.str("channel_data")
        val presence = channel.startsWith("presence-")
        if (data.str("auth") != sign(connection.id, channel, if (presence) channelData else null)) {
            connection.socket.send(frame("pusher:error", null, obj("code" to 4009, "message" to "Connection is unauthorized").toString()))
            return
        }
        if (!presence) {
            connection.channels[channel] = null
            connection.socket.send(frame("pusher_internal:subscription_succeeded", channel, "{}"))
            return
        }
        val member = Json.parseToJsonElement(channelData.orEmpty()).jsonObject.let {
            Member(it.str("user_id").orEmpty(), it["user_info"] ?: JsonObject(emptyMap()))
        }
        val isNew = members(channel).none { it.userId == member.userId }
        connection.channels[channel] = member
        val present = members(channel).associateBy { it.userId }
        connection.socket.send(frame("pusher_internal:subscription_succeeded", channel, obj(
            "presence" to obj("ids" to present.keys.toList(), "hash" to present.mapValues { it.value.info }, "count" to present.size),
        ).toString()))
        if (isNew) {
            val added = obj("user_id" to member.userId, "user_info" to member.info).toString()
            connections.filter { it !== connection && channel in it.channels }
                .forEach { it.socket.send(frame("pusher_internal:member_added", channel, added)) }
        }
    }

    private fun leave(connection: Connection, channel: String) {
        val member = connection.channels.remove(channel) ?: return
        // The member leaves the presence list only with its last socket on the channel.
        if (members(channel).none { it.userId == member.userId }) {
            val removed = obj("user_id" to member.userId).toString()
            connections.filter { channel in it.channels }
                .forEach { it.socket.send(frame("pusher_internal:member_removed", channel, removed)) }
        }
    }

    private fun members(channel: String): List<Member> = connections.mapNotNull { it.channels[channel] }

    /** A Pusher frame; its data is a JSON string. */
    private fun frame(event: String, channel: String?, data: String): String =
        obj("event" to event, "channel" to channel, "data" to data).let { if (channel == null) JsonObject(it - "channel") else it }.toString()

    companion object {
        const val AppKey = "tikuvchi-key"
        private const val AppSecret = "tikuvchi-secret"
    }
}
