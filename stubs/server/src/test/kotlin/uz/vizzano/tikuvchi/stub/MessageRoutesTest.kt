package uz.vizzano.tikuvchi.stub

import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import okhttp3.FormBody
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test

class MessageRoutesTest {
    private val server = StubServer().start()
    private val client = OkHttpClient()
    private val aziza = server.issueToken(1)
    private val dilnoza = server.issueToken(2)

    @After fun tearDown() = server.shutdown()

    private fun call(method: String, path: String, token: String, body: String? = null): Pair<Int, String> {
        val request = Request.Builder().url("${server.url}api/$path").header("Authorization", "Bearer $token")
            .method(method, body?.toRequestBody("application/json".toMediaType()))
            .build()
        return client.newCall(request).execute().use { it.code to it.body!!.string() }
    }

    /** A socket whose frames (event to data) queue up; connection_established already taken. */
    private inner class Socket(private val token: String) {
        val frames = LinkedBlockingQueue<Pair<String, JsonObject>>()
        val ws: WebSocket = client.newWebSocket(Request.Builder().url("${server.url}app/tikuvchi-key").build(), object : WebSocketListener() {
            override fun onMessage(webSocket: WebSocket, text: String) {
                val frame = Json.parseToJsonElement(text).jsonObject
                frames += frame.str("event")!! to Json.parseToJsonElement(frame.str("data")!!).jsonObject
            }
        })
        val socketId = next("pusher:connection_established").str("socket_id")!!

        fun next(event: String): JsonObject {
            val (name, data) = frames.poll(5, TimeUnit.SECONDS)!!
            assertEquals(event, name)
            return data
        }

        fun subscribe(channel: String, auth: String? = null) {
            val signed = auth ?: client.newCall(
                Request.Builder().url("${server.url}api/broadcasting/auth").header("Authorization", "Bearer $token")
                    .post(FormBody.Builder().add("socket_id", socketId).add("channel_name", channel).build()).build(),
            ).execute().use { Json.parseToJsonElement(it.body!!.string()).jsonObject.str("auth")!! }
            ws.send(obj("event" to "pusher:subscribe", "data" to obj("channel" to channel, "auth" to signed)).toString())
        }
    }

    @Test fun messagesReachTheChatChannelLive() {
        val mine = Socket(aziza)
        mine.subscribe("private-chat.1", auth = "tikuvchi-key:wrong")
        assertEquals(4009, mine.next("pusher:error").int("code"))
        mine.subscribe("private-chat.1")
        mine.next("pusher_internal:subscription_succeeded")
        // A client event goes to the other subscribers of the channel only.
        val other = Socket(dilnoza)
        other.subscribe("private-chat.1")
        other.next("pusher_internal:subscription_succeeded")
        other.ws.send("""{"event":"client-typing","channel":"private-chat.1","data":{"user_id":2}}""")
        assertEquals(2, mine.next("client-typing").int("user_id"))

        assertEquals(201, call("POST", "chats/1/messages", dilnoza, """{"text":"Salom","reply_to_id":4}""").first)
        val sent = mine.next("message.sent")
        assertEquals("Salom", sent.str("text"))
        assertEquals("Men tikaman, tushlikdan keyin boshlayman", sent.obj("reply_to")!!.str("text"))
        other.next("message.sent")

        mine.ws.send("""{"event":"pusher:ping","data":{}}""")
        mine.next("pusher:pong")
    }

    @Test fun readOnlyGroupAndPaging() {
        assertEquals(422, call("POST", "chats/4/messages", aziza, """{"text":"Salom"}""").first)
        repeat(25) { call("POST", "chats/3/messages", dilnoza, """{"text":"$it"}""") }
        val page = Json.parseToJsonElement(call("GET", "chats/3/messages", aziza).second).jsonObject
        assertEquals(true, page.bool("has_more"))
        val oldest = page["data"]!!.jsonArray.first().jsonObject.int("id")
        val older = Json.parseToJsonElement(call("GET", "chats/3/messages?before=$oldest", aziza).second).jsonObject
        assertEquals(8, older["data"]!!.jsonArray.size)
        assertEquals(false, older.bool("has_more"))
    }
}
