/*
 * Keeps one Pusher-protocol websocket open to the server and turns its frames into a stream of app
 * events and a set of online user ids. connect() opens the socket once a user is signed in. When
 * the server's connection_established frame arrives, the socket id is stored and every channel in
 * the shared channels set is signed over HTTP and then subscribed. subscribe() and unsubscribe()
 * change that set, so a channel added before the connection is ready is subscribed once it is.
 * disconnect() clears all state, while a socket failure clears only the socket and its id, so a
 * later connect() resubscribes the remembered channels.
 */
package uz.vizzano.tikuvchi.core.realtime

import android.content.Context
import dagger.hilt.android.qualifiers.ApplicationContext
import java.util.concurrent.ConcurrentHashMap
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.intOrNull
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put
import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import uz.vizzano.tikuvchi.R
import uz.vizzano.tikuvchi.core.storage.TokenStore

/** Serverdan kelgan bitta hodisa: kanal, nomi ("message.sent", "client-typing" …) va yuki. */
data class RealtimeEvent(
    val channel: String,
    val name: String,
    val data: JsonObject,
)

/**
 * Reverb websocketi (Pusher protokoli) — OkHttp WebSocket ustida.
 *
 * Ulangach (`pusher:connection_established`) ikki kanalga obuna bo'ladi: `private-user.{id}`
 * (foydalanuvchining barcha suhbatlaridagi yangi xabarlar) va `presence-online` (kim onlayn).
 * Ochiq suhbat o'z `private-chat.{id}` kanalini [subscribe] qiladi: unda xabar hodisalari
 * (message.sent / message.updated / message.deleted) va boshqalarning `client-typing` signali
 * keladi. Har bir obuna `broadcasting/auth` orqali imzolanadi.
 */
@Singleton
class RealtimeClient @Inject constructor(
    @ApplicationContext context: Context,
    private val client: OkHttpClient,
    private val tokenStore: TokenStore,
    private val json: Json,
) {
    /**
     * SupervisorJob keeps sibling authorize coroutines running when one fails; IO because the auth
     * call blocks in execute().
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    private val socketUrl = context.getString(R.string.realtime_url)
    /**
     * The path is appended as is, so the configured base string must already end with a separator.
     */
    private val authUrl = context.getString(R.string.api_base_url) + "broadcasting/auth"

    /**
     * tryEmit from the socket thread never suspends: up to 64 events wait for slow collectors,
     * later ones are dropped, and events sent while nobody collects are lost.
     */
    private val _events = MutableSharedFlow<RealtimeEvent>(extraBufferCapacity = 64)
    val events: SharedFlow<RealtimeEvent> = _events.asSharedFlow()

    private val _onlineUserIds = MutableStateFlow<Set<Int>>(emptySet())
    /** `presence-online` kanalidagi foydalanuvchilar. */
    val onlineUserIds: StateFlow<Set<Int>> = _onlineUserIds.asStateFlow()

    /** Obuna bo'lishi kerak kanallar; ulanish o'rnatilganda hammasi obuna qilinadi. */
    private val channels = ConcurrentHashMap.newKeySet<String>()

    /**
     * Written from OkHttp's listener thread and read from callers' threads, hence volatile; null
     * means no open socket, so send() does nothing.
     */
    @Volatile private var socket: WebSocket? = null
    /**
     * Non-null only between connection_established and disconnect or failure; while it is null,
     * subscribe() only records the channel.
     */
    @Volatile private var socketId: String? = null

    /** Kirgan foydalanuvchi bilan ulanadi; ulangan bo'lsa hech narsa qilmaydi. */
    fun connect() {
        // Without a signed-in user there is no private-user channel to build, so nothing connects.
        val user = tokenStore.user.value ?: return
        if (socket != null) return
        // For user id 7 this adds "private-user.7"; the set ignores a channel that is already
        // there, so reconnecting after a failure adds no duplicates.
        channels += "private-user.${user.id}"
        channels += PresenceOnline
        val request = Request.Builder().url(socketUrl).build()
        // Returns at once; the handshake and every frame arrive in listener, and subscriptions
        // wait for connection_established.
        socket = client.newWebSocket(request, listener)
    }

    fun disconnect() {
        // Code 1000 is the normal WebSocket closure. Nulling the field right away makes a late
        // onFailure from this socket fail its identity check.
        socket?.close(NormalClosure, null)
        socket = null
        socketId = null
        // Cleared so the next signed-in user does not subscribe to the previous user's channels.
        channels.clear()
        _onlineUserIds.value = emptySet()
    }

    fun subscribe(channel: String) {
        // add() is false for a channel already in the set, so a repeated subscribe sends nothing
        // more; without a socket id the channel waits for the next connection.
        if (channels.add(channel)) socketId?.let { authorize(channel, it) }
    }

    fun unsubscribe(channel: String) {
        // An unsubscribe frame goes out only for a channel that was in the set, and only if a
        // socket is open.
        if (channels.remove(channel)) {
            send(buildJsonObject {
                put("event", "pusher:unsubscribe")
                put("data", buildJsonObject { put("channel", channel) })
            })
        }
    }

    /** Suhbatdagi boshqalarga "yozmoqda" signali (`client-typing`). */
    fun typing(chatId: Int) {
        // No signed-in user means no typing signal.
        val user = tokenStore.user.value ?: return
        // For chatId 5 this sends
        // {"event":"client-typing","channel":"private-chat.5","data":{"user_id":…,"name":…}}
        // straight over the socket, without an HTTP call.
        send(buildJsonObject {
            put("event", "client-typing")
            put("channel", chatChannel(chatId))
            put("data", buildJsonObject {
                put("user_id", user.id)
                put("name", user.displayName)
            })
        })
    }

    private fun send(frame: JsonObject) {
        // The result of send is not checked, so a frame that cannot be queued is lost.
        socket?.send(frame.toString())
    }

    /** Kanalni `broadcasting/auth` orqali imzolatib, `pusher:subscribe` yuboradi. */
    private fun authorize(channel: String, socketId: String) {
        // Each channel gets its own coroutine, so the subscribe frames can go out in any order.
        scope.launch {
            val request = Request.Builder()
                .url(authUrl)
                .post(FormBody.Builder().add("socket_id", socketId).add("channel_name", channel).build())
                .build()
            // Any exception or non-success response gives null and skips the subscribe. The
            // channel stays in the set and is signed again at the next connection_established.
            val auth = runCatching {
                client.newCall(request).execute().use { response: Response ->
                    if (response.isSuccessful) json.parseToJsonElement(response.body!!.string()).jsonObject else null
                }
            }.getOrNull() ?: return@launch
            send(buildJsonObject {
                put("event", "pusher:subscribe")
                put("data", buildJsonObject {
                    put("channel", channel)
                    put("auth", auth.getValue("auth"))
                    // channel_data is forwarded only when the auth response contains it.
                    auth["channel_data"]?.let { put("channel_data", it) }
                })
            })
        }
    }

    private val listener = object : WebSocketListener() {
        override fun onMessage(webSocket: WebSocket, text: String) {
            // Frames that are not valid JSON objects are ignored.
            val frame = runCatching { json.parseToJsonElement(text).jsonObject }.getOrNull() ?: return
            val event = frame["event"]?.jsonPrimitive?.contentOrNull ?: return
            // Null for connection-level frames such as ping, which carry no channel.
            val channel = frame["channel"]?.jsonPrimitive?.contentOrNull
            // Pusher sends data as a JSON string; a plain object is read as well.
            val data = when (val raw = frame["data"]) {
                is JsonPrimitive -> runCatching { json.parseToJsonElement(raw.content).jsonObject }.getOrNull()
                is JsonObject -> raw
                else -> null
            } ?: JsonObject(emptyMap())
            when (event) {
                "pusher:connection_established" -> {
                    // A connection frame without a socket id is ignored, and nothing is
                    // subscribed.
                    val id = data["socket_id"]?.jsonPrimitive?.contentOrNull ?: return
                    socketId = id
                    // Signs every remembered channel, including those subscribed before the
                    // connection was ready.
                    channels.forEach { authorize(it, id) }
                }
                "pusher:ping" -> send(buildJsonObject {
                    // Answers the server's keepalive ping with an empty data object.
                    put("event", "pusher:pong")
                    put("data", buildJsonObject {})
                })
                "pusher_internal:subscription_succeeded" -> if (channel == PresenceOnline) {
                    // Reads data.presence.ids: ["3","8"] becomes {3, 8}, non-numeric entries are
                    // dropped, and a missing list empties the set. Only the presence-online
                    // channel is read.
                    val ids = data["presence"]?.jsonObject?.get("ids")?.jsonArray.orEmpty()
                    _onlineUserIds.value = ids.mapNotNull { it.jsonPrimitive.contentOrNull?.toIntOrNull() }.toSet()
                }
                "pusher_internal:member_added" -> memberId(data)?.let { id -> _onlineUserIds.value += id }
                "pusher_internal:member_removed" -> memberId(data)?.let { id -> _onlineUserIds.value -= id }
                else -> if (channel != null && !event.startsWith("pusher")) {
                    // Protocol frames not handled above start with "pusher" and are dropped. Every
                    // other event that has a channel reaches collectors, unless the buffer is
                    // full.
                    _events.tryEmit(RealtimeEvent(channel, event, data))
                }
            }
        }

        override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) {
            // The identity check keeps a failure from an older socket from clearing a newer one.
            // channels is kept, so the next connect() resubscribes them.
            if (socket === webSocket) {
                socket = null
                socketId = null
            }
        }
    }

    /**
     * user_id may arrive as a number or a string: 12 and "12" both give 12; anything else gives
     * null, and the member update is skipped.
     */
    private fun memberId(data: JsonObject): Int? =
        data["user_id"]?.jsonPrimitive?.let { it.intOrNull ?: it.contentOrNull?.toIntOrNull() }

    companion object {
        /**
         * Added on every connect. It is the only channel whose subscription_succeeded frame
         * replaces onlineUserIds.
         */
        private const val PresenceOnline = "presence-online"
        private const val NormalClosure = 1000

        /** Suhbat kanali nomi. */
        fun chatChannel(chatId: Int): String = "private-chat.$chatId"
    }
}
