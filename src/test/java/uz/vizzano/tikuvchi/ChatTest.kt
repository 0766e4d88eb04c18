/*
 * Drives the chat screens end to end through the Compose rule while Peer, a second user, acts on
 * the same server over HTTP and over the Pusher websocket protocol. Each test signs in through
 * chatTab and finds lists, rows and bubbles by their visible text. It then checks the UI for the
 * effects of a Peer's actions, or the server's db tables for the effects of UI actions. The server
 * is started before the activity, and a failed test dumps every root's semantics tree while the
 * activity is still alive. Waits cap at 10 s, because HTTP replies and websocket frames arrive off
 * the main thread.
 */
package uz.vizzano.tikuvchi

import android.content.ClipboardManager
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasAnyDescendant
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isRoot
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToIndex
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.longClick
import androidx.compose.ui.test.printToString
import androidx.test.ext.junit.runners.AndroidJUnit4
import android.os.Looper
import java.time.Duration
import java.time.LocalDate
import java.time.format.DateTimeFormatter
import java.util.concurrent.CompletableFuture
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
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.rules.TestWatcher
import org.junit.runner.Description
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import uz.vizzano.tikuvchi.stub.Realtime
import uz.vizzano.tikuvchi.stub.bool
import uz.vizzano.tikuvchi.stub.int
import uz.vizzano.tikuvchi.stub.obj
import uz.vizzano.tikuvchi.stub.str

/** Another user on the stand-in: its API and a Pusher websocket, as the app would use them. */
private class Peer(userId: Int) {
    /**
     * The bearer token comes from the server object itself, so a Peer never goes through the login
     * screen.
     */
    private val token = TestServer.server.issueToken(userId)
    private val http = OkHttpClient()
    /**
     * The listener completes this when the connection_established frame arrives. subscribe blocks
     * on it for up to 10 s, so a socket that never connects ends the test with a TimeoutException.
     */
    private val socketId = CompletableFuture<String>()
    /**
     * Opened on the first subscribe and reused for later channels. send relies on it with !!, so
     * it needs a subscribe first.
     */
    private var socket: WebSocket? = null
    /**
     * Filled from OkHttp's reader thread with every frame except the handshake, as (event name,
     * parsed data). next consumes the frames in arrival order.
     */
    private val frames = LinkedBlockingQueue<Pair<String, JsonObject>>()

    /**
     * body defaults to json sent as application/json. Form posts such as broadcasting/auth pass
     * body directly and leave json null. The response text is read fully and the response is
     * closed by use.
     */
    fun api(method: String, path: String, json: String? = null, body: RequestBody? = json?.toRequestBody("application/json".toMediaType())) =
        http.newCall(Request.Builder().url("${TestServer.server.url}api/$path").header("Authorization", "Bearer $token").method(method, body).build())
            .execute().use { it.body!!.string() }

    /** Subscribes to [channel] with a signature from broadcasting/auth. */
    fun subscribe(channel: String) {
        val ws = socket ?: http.newWebSocket(
            Request.Builder().url("${TestServer.server.url}app/${Realtime.AppKey}".replace("http", "ws")).build(),
            object : WebSocketListener() {
                override fun onMessage(webSocket: WebSocket, text: String) {
                    val frame = Json.parseToJsonElement(text).jsonObject
                    // Pusher sends data as a JSON-encoded string inside the frame, so it is parsed
                    // a second time into an object.
                    val data = Json.parseToJsonElement(frame.str("data")!!).jsonObject
                    // Only the handshake completes the future. Every other event, subscription
                    // acknowledgements included, is queued for next.
                    if (frame.str("event") == "pusher:connection_established") socketId.complete(data.str("socket_id"))
                    else frames += frame.str("event")!! to data
                }
            },
        ).also { socket = it }
        // The socket id is part of what broadcasting/auth signs. On a second subscribe the future
        // is already done, so this returns at once.
        val id = socketId.get(10, TimeUnit.SECONDS)
        // The server signs the pair socket_id plus channel_name. The "auth" field of its JSON
        // reply goes into the subscribe frame.
        val auth = api("POST", "broadcasting/auth", body = FormBody.Builder().add("socket_id", id).add("channel_name", channel).build())
        ws.send(obj("event" to "pusher:subscribe", "data" to obj("channel" to channel, "auth" to Json.parseToJsonElement(auth).jsonObject.str("auth"))).toString())
        // Blocks until the server acknowledges, so any event the test triggers afterwards cannot
        // reach the channel before this socket is on it.
        next("pusher_internal:subscription_succeeded")
    }

    /** The data of the next frame named [event]; others before it are skipped. */
    fun next(event: String): JsonObject =
        generateSequence { frames.poll(10, TimeUnit.SECONDS) }.first { it.first == event }.second

    /**
     * Sends a raw frame, for client events such as typing that go over the socket rather than
     * through the API.
     */
    fun send(frame: String) = socket!!.send(frame)
}

@OptIn(ExperimentalTestApi::class)
@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w400dp-h900dp")
class ChatTest {
    /**
     * Not annotated as a rule itself: it takes effect only inside the chain below, after the
     * server has started.
     */
    val compose = mainActivityRule()

    /**
     * The watcher sits inside the activity rule, so failed() runs before the activity is torn down
     * and dump can still read its trees.
     */
    @get:Rule
    val rules: RuleChain = serverThen(compose).around(object : TestWatcher() {
        override fun failed(e: Throwable, description: Description) = dump()
    })

    /**
     * A getter, so every use reads the db of the server that the current rule started.
     */
    private val db get() = TestServer.server.db

    /**
     * Unlike assertExists, fetchSemanticsNodes returns an empty list rather than throwing, so it
     * can be polled inside waitUntil.
     */
    private fun exists(m: SemanticsMatcher) = compose.onAllNodes(m).fetchSemanticsNodes().isNotEmpty()
    /**
     * waitUntil throws ComposeTimeoutException if the condition is still false after 10 s.
     */
    private fun waitFor(m: SemanticsMatcher) = compose.waitUntil(10_000) { exists(m) }
    private fun waitGone(m: SemanticsMatcher) = compose.waitUntil(10_000) { !exists(m) }
    /**
     * Substring matching lets a short piece match a longer message or a list row's preview.
     */
    private fun text(t: String) = hasText(t, substring = true)

    /** The last node with [t]: a conversation and its sheets draw above the chat list. */
    private fun last(t: String) = compose.waitForText(t).let { compose.onAllNodesWithText(t, substring = true, useUnmergedTree = true).onLast() }
    private fun click(t: String) = last(t).performClick()
    /**
     * The last match is the control on the topmost screen, such as the back arrow of an open
     * conversation.
     */
    private fun desc(d: String) = compose.onAllNodesWithContentDescription(d).onLast().performClick()
    /**
     * A long press is sent as touch input at the node's centre.
     */
    private fun longPress(t: String) = last(t).performTouchInput { longClick() }

    private fun chatTab() {
        compose.signIn("aziza")
        compose.onNodeWithContentDescription("Chat").performClick()
    }

    /** Opens the chat whose list row shows [row] and waits for its history to show [shows]. */
    private fun open(row: String = "Tosheva Dilnoza", shows: String = "Yoqa qismini") {
        // hasClickAction keeps the list row and drops other nodes with the same text. The wait
        // comes first because onLast throws on an empty set.
        waitFor(text(row) and hasClickAction())
        compose.onAllNodes(text(row) and hasClickAction()).onLast().performClick()
        compose.waitForText(shows)
    }

    /** Types into the last text field; the search debounce passes on Robolectric's clock. */
    private fun search(t: String) {
        // The last text field is the search box of the topmost screen.
        compose.onAllNodes(hasSetTextAction()).onLast().performTextInput(t)
        // Moves the paused main looper's clock 500 ms forward, which passes any debounce of that
        // length or shorter without real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
    }

    private fun write(t: String) {
        // onNode needs exactly one node with a text action, so this works only while the composer
        // is the only field shown.
        compose.onNode(hasSetTextAction()).performTextReplacement(t)
        desc("Yuborish")
    }

    /**
     * Dialogs, sheets and popups are separate roots, so printing every root shows them too, which
     * one onRoot print would not.
     */
    private fun dump() = compose.onAllNodes(isRoot()).fetchSemanticsNodes().indices
        .forEach { println(compose.onAllNodes(isRoot())[it].printToString()) }

    // --- suhbatlar ro'yxati ---

    @Test
    fun listShowsSectionsUnreadSearchAndLiveUpdates() {
        chatTab()
        // The row's merged node holds both the last-message text and its unread count.
        waitFor(text("Kechikmang") and hasText("2"))
        waitFor(text("Albatta, ertaga"))
        // A message that malika sends moves the row's last message and unread count.
        compose.waitUntil(10_000) { TestServer.server.realtime.isSubscribed("private-user.1") }
        // User 3 posts to chat 2 over HTTP, and the server broadcasts the change to user 1's
        // private channel.
        Peer(3).api("POST", "chats/2/messages", """{"text":"Ip rangi tayyor"}""")
        waitFor(text("Ip rangi tayyor") and hasText("1"))
        desc("Qidirish")
        search("malika")
        // The search filters the list: rows that do not match the query disappear.
        waitGone(text("Kechikmang"))
        waitFor(text("Ip rangi tayyor"))
        desc("Qidiruvni yopish")
        click("Guruhlar")
        // Each group row must show its name, a piece of its last message and its unread count
        // together.
        waitFor(hasText("1-sex umumiy") and text("Kim qo'shimcha") and hasText("1"))
        waitFor(hasText("Rahbariyat e'lonlari") and text("Sifat nazorati") and hasText("1"))
        click("Anonim")
        compose.waitForText("Anonim murojaatlar yo'q")
    }

    @Test
    fun newChatFromContactProfileIsFoundBySearch() {
        chatTab()
        desc("Yangi suhbat")
        search("Rustam")
        // hasText without substring matches only nodes whose whole text is the single letter. The
        // results have settled once no node reads "T" and one reads "A".
        compose.waitUntil(10_000) { !exists(hasText("T")) && exists(hasText("A")) }
        compose.onAllNodesWithText("A").onLast().performClick()
        compose.waitForText("Aliyev Rustam Bahodirovich")
        click("Xabar yozish")
        compose.waitForText("Xabarlar yo'q")
        desc("Orqaga")
        desc("Qidirish")
        search("Rustam")
        // The chat created from the profile must be found by the chat list's search, with its
        // empty-history text.
        waitFor(hasText("Aliyev Rustam") and hasText("Xabarlar yo'q"))
    }

    @Test
    fun anonymousComplaintIsSentMaskedAndBlankIsNot() {
        chatTab()
        click("Anonim")
        compose.waitForText("Anonim murojaatlar yo'q")
        // User 6 subscribes before the complaint is sent, so its message.sent frame is queued and
        // can be read below.
        val bekzod = Peer(6).apply { subscribe("private-user.6") }
        desc("Anonim murojaat")
        val send = compose.onNode(hasText("Yuborish") and hasClickAction())
        send.assertIsNotEnabled()
        compose.onNode(hasSetTextAction()).performTextInput("   ")
        // Text made only of spaces keeps the send button disabled.
        send.assertIsNotEnabled()
        // The 30-character prefix plus 4 100 letters gives 4 130 characters. The assertion below
        // expects only the first 4 096 to be stored.
        val long = "Sexda yorug'lik yetarli emas. " + "a".repeat(4100)
        compose.onNode(hasSetTextAction()).performTextReplacement(long)
        compose.onNodeWithText("0").assertExists()
        send.assertIsEnabled().performClick()
        waitFor(hasText("Anonim murojaat") and text("Sexda yorug'lik"))
        // The newest row of the messages table is the complaint just sent.
        val message = db.table("messages").last()
        assertEquals(long.take(4096), message.str("text"))
        // The reader (bekzod) gets no sender id, live or in the history; the sender still does.
        assertEquals(null, bekzod.next("message.sent").int("user_id"))
        // Each call makes a new Peer with its own token and returns the user_id of the last
        // message in that chat's history.
        fun senderFor(userId: Int) = Json.parseToJsonElement(Peer(userId).api("GET", "chats/${message.int("chat_id")}/messages"))
            .jsonObject["data"]!!.jsonArray.last().jsonObject.int("user_id")
        // Reader 6 sees null and sender 1 sees its own id 1, so the sender is hidden per viewer,
        // not dropped from the data.
        assertEquals(listOf(null, 1), listOf(senderFor(6), senderFor(1)))
    }

    @Test
    fun blockingFromProfileIsShownAndUndone() {
        chatTab()
        open()
        // Tapping the name in the conversation header opens that user's profile.
        click("Tosheva Dilnoza")
        compose.waitForText("Tosheva Dilnoza Akmalovna")
        desc("Amallar")
        click("Xodimni bloklash")
        click("Bloklash")
        // Runs the main looper so the confirm click's request starts; the waitUntil below only
        // polls the db.
        compose.waitForIdle()
        compose.waitUntil(10_000) { db.table("blocks").isNotEmpty() }
        desc("Amallar")
        click("Blokdan chiqarish")
        click("Chiqarish")
        compose.waitForIdle()
        // The block row is gone from the db, so the server has undone the block.
        compose.waitUntil(10_000) { db.table("blocks").isEmpty() }
        desc("Amallar")
        // After unblocking, the menu offers blocking again.
        compose.waitForText("Xodimni bloklash")
    }

    // --- suhbat ---

    @Test
    fun historyHasDayDividersAndLoadsOlderAtTop() {
        val dilnoza = Peer(2)
        // Twenty-five messages, "Qator 0" to "Qator 24", are posted before sign-in, so the history
        // opens on the newest one.
        repeat(25) { dilnoza.api("POST", "chats/1/messages", """{"text":"Qator $it"}""") }
        chatTab()
        open(shows = "Qator 24")
        val list = compose.onAllNodes(hasScrollToIndexAction()).onLast()
        // Each pass scrolls to index 0, which makes the list load older pages, until the oldest
        // seeded greeting appears. The limit is 15 s because several pages may load.
        compose.waitUntil(15_000) {
            list.performScrollToIndex(0)
            exists(text("Assalomu alaykum, Aziza"))
        }
        // Days before yesterday are headed by their date in dd.MM.yyyy; yesterday and today use
        // words.
        val twoDaysAgo = LocalDate.now().minusDays(2).format(DateTimeFormatter.ofPattern("dd.MM.yyyy"))
        listOf(twoDaysAgo, "Kecha", "Bugun").forEach { compose.waitForText(it) }
    }

    @Test
    fun sentShowsSentAndFailedIsRetriedByTap() {
        val dilnoza = Peer(2)
        // User 2 blocks user 1, so the next message user 1 sends is refused.
        dilnoza.api("POST", "users/1/block", "{}")
        chatTab()
        open()
        write("Ertaga kelaman")
        // A refused message stays as a bubble described as not sent, and the refusal text shows
        // below.
        waitFor(text("Ertaga kelaman") and hasContentDescription("Yuborilmadi"))
        compose.waitForText("Bu foydalanuvchi bilan yozishib bo'lmaydi")
        dilnoza.api("DELETE", "users/1/block")
        // Once the block is lifted, tapping the failed bubble sends it again.
        click("Ertaga kelaman")
        waitFor(text("Ertaga kelaman") and hasContentDescription("Yuborildi"))
        // The newest db row shows the retried text reached the server.
        assertEquals("Ertaga kelaman", db.table("messages").last().str("text"))
    }

    @Test
    fun replyAndReactionToggle() {
        chatTab()
        open()
        longPress("Yoqa qismini kim tikadi?")
        click("Javob berish")
        write("Rustam tikadi")
        // The new bubble must contain the quoted original as a descendant, and the db row must
        // point at it.
        waitFor(hasText("Rustam tikadi") and hasContentDescription("Yuborildi") and hasAnyDescendant(hasText("Yoqa qismini kim tikadi?")))
        // The quoted message has id 3 in the seed.
        assertEquals(3, db.table("messages").last().int("reply_to_id"))
        longPress("Kechikmang")
        click("\ud83d\ude02")
        waitFor(text("Kechikmang") and hasAnyDescendant(hasText("\ud83d\ude02")))
        // A second tap on the same reaction removes it, so the emoji disappears from the screen.
        click("\ud83d\ude02")
        waitGone(hasText("\ud83d\ude02"))
    }

    @Test
    fun copyEditAndDeleteOwnMessage() {
        chatTab()
        open()
        val mine = "Men tikaman, tushlikdan keyin boshlayman"
        longPress(mine)
        click("Nusxalash")
        val clipboard = compose.activity.getSystemService(ClipboardManager::class.java)!!
        // The copy may land in the clipboard after the click returns, so the test polls for it.
        compose.waitUntil(5_000) { clipboard.primaryClip?.getItemAt(0)?.text?.toString() == mine }
        longPress(mine)
        click("Tahrirlash")
        write("Men tikaman, soat 14:00 da")
        // An edited bubble shows the new text together with an edited label.
        waitFor(hasText("Men tikaman, soat 14:00 da") and hasText("tahrirlangan"))
        longPress("soat 14:00 da")
        click("O'chirish")
        waitGone(text("soat 14:00 da"))
        // Deleting marks message 4's row as deleted instead of removing it from the table.
        assertEquals(true, db.find("messages", 4)!!.bool("deleted"))
    }

    @Test
    fun forwardLandsInTargetChat() {
        chatTab()
        open()
        longPress("Kechikmang")
        click("Boshqa chatga yuborish")
        compose.waitForText("1-sex umumiy") // only the sheet lists groups: its targets have come
        click("Yusupova Malika")
        compose.waitForIdle() // the click runs on the main looper, which the wait below does not turn
        // Chat 2 is the conversation with the chosen user, so the forwarded copy is the newest row
        // there.
        compose.waitUntil(10_000) { db.table("messages").last().int("chat_id") == 2 }
        desc("Orqaga")
        open("Yusupova Malika", "Aziza, ip rangini")
        // The copy is labelled as forwarded and keeps the original text.
        waitFor(hasText("Ko'chirilgan xabar") and text("Kechikmang"))
    }

    @Test
    fun dilnozasMessageTypingAndReadArriveLive() {
        chatTab()
        open()
        // The peer's client events and the API's broadcasts reach the app only after the app has
        // subscribed to chat 1's channel.
        compose.waitUntil(10_000) { TestServer.server.realtime.isSubscribed("private-chat.1") }
        val dilnoza = Peer(2).apply { subscribe("private-chat.1") }
        // A client- event goes from socket to socket through the server; it is not an API call.
        dilnoza.send("""{"event":"client-typing","channel":"private-chat.1","data":{"user_id":2,"name":"Tosheva Dilnoza Akmalovna"}}""")
        waitFor(hasText("yozmoqda..."))
        dilnoza.api("POST", "chats/1/messages", """{"text":"Hozir chiqaman"}""")
        compose.waitForText("Hozir chiqaman")
        write("Kutaman")
        waitFor(hasText("Kutaman") and hasContentDescription("Yuborildi"))
        // Marking the chat read on the server turns the bubble's status from sent to read.
        dilnoza.api("POST", "chats/1/read", "{}")
        waitFor(hasText("Kutaman") and hasContentDescription("O'qildi"))
    }

    @Test
    fun readOnlyGroupHidesComposerAndMembersOpenSearchAndProfile() {
        // Nine members, so the member search shows.
        synchronized(db) {
            // Adds four employee and user pairs as members of chat 3 under the db lock, because
            // server threads read the same tables.
            repeat(4) { i ->
                val employee = db.insert("employees", obj("name" to "Xodim$i"))
                val user = db.insert("users", obj("username" to "x$i", "employee_id" to employee.int("id")))
                db.insert("chat_members", obj("chat_id" to 3, "user_id" to user.int("id")))
            }
        }
        chatTab()
        click("Guruhlar")
        open("Rahbariyat", "Shanba kuni")
        compose.waitForText("Bu guruhga faqat rahbariyat yozadi")
        // The read-only group draws no text field at all, not just a disabled one.
        assertEquals(false, exists(hasSetTextAction()))
        desc("Orqaga")
        open("1-sex umumiy", "Bugun reja")
        // Tapping the group's name in the header opens its member list with a search box.
        click("1-sex umumiy")
        compose.waitForText("Ism yoki lavozim")
        search("Yusupova")
        compose.waitUntil(10_000) { !exists(text("Xodim0")) && exists(text("2-guruh")) } // the skeleton shows neither
        click("Yusupova Malika")
        compose.waitForText("Yusupova Malika Shavkatovna")
        compose.waitForText("2-sex")
    }
}
