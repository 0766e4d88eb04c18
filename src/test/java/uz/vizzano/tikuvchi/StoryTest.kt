/*
 * Robolectric tests of the stories rail on the chat tab, driven through the Compose UI while
 * TestServer is also read and written over HTTP as any user. api() sends authenticated OkHttp
 * calls with a token from issueToken, groups and myStories parse GET api/stories into JSON objects
 * for assertions, and post() uploads a multipart story before the UI opens. Rail tiles are found
 * by geometry: railLabel takes the topmost node with a name, openTile taps above it, and author
 * order is read from the labels' x centres. png() and tinyMp4() build media bytes in memory, the
 * latter as a minimal MP4 that media3 can parse.
 */
package uz.vizzano.tikuvchi

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.SystemClock
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.click
import androidx.compose.ui.test.hasAnyDescendant
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isRoot
import androidx.compose.ui.test.isSelected
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipeDown
import androidx.compose.ui.unit.dp
import androidx.test.ext.junit.runners.AndroidJUnit4
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.io.File
import java.nio.ByteBuffer
import java.util.concurrent.TimeUnit
import javax.imageio.ImageIO
import kotlin.math.abs
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.int
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import uz.vizzano.tikuvchi.stub.str

/** Stories on the chat tab: the rail, adding, the viewer, my own story, someone else's, video. */
@RunWith(AndroidJUnit4::class)
class StoryTest {
    val compose = mainActivityRule()

    @get:Rule
    val rules: RuleChain = serverThen(compose)

    @Test
    fun railPutsMyTileFirstThenUnseenAuthors() {
        openChat()
        val order = listOf("Siz", "Tosheva Dilnoza", "Yusupova Malika", "Aliyev Rustam")
        // Sorting the expected names by x centre leaves the list unchanged only if the labels
        // stand left to right in that order.
        assertEquals(order, order.sortedBy { railLabel(it).center.x })
    }

    /** The picker's result is registered for its real intent, with a file Uri of a PNG. */
    @Test
    fun pickedImageWithCaptionIsPostedToMyTileAndSeenByOthers() {
        openChat()
        val file = File(compose.activity.cacheDir, "story.png").apply { writeBytes(png()) }
        compose.onNodeWithContentDescription("Story qo'shish").performClick()
        val shadow = shadowOf(compose.activity)
        // receiveResult is given the very intent the picker launch started, so the registered
        // launcher gets RESULT_OK with the file's Uri.
        shadow.receiveResult(shadow.nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
        compose.onNode(hasSetTextAction()).performTextInput("Yangi ko'ylak")
        compose.onNodeWithText("Joylash").performClick()
        compose.waitUntil(10_000) { myTileShown() }
        // Read as user 2: the entry for employee 1 must carry the caption, checked as text in the
        // JSON.
        assertTrue(groups(2).single { it.int("employee_id") == 1 }.toString().contains("\"caption\":\"Yangi ko'ylak\""))
        openTile("Siz")
        compose.waitForText("Yangi ko'ylak")
        compose.onNodeWithContentDescription("O'chirish").assertExists()
    }

    @Test
    fun viewerAdvancesAfterFiveSecondsMovesOnTapsPausesOnHoldAndMarksSeen() {
        openChat()
        openTile("Tosheva Dilnoza")
        compose.waitForText("Yangi model bichildi!")
        // The viewer hides the bottom bar while open.
        assertFalse(bottomBarShown())
        // Just over the 5 s a story lasts, so the first story has moved on.
        compose.mainClock.advanceTimeBy(5_100)
        compose.onNodeWithText("Yangi model bichildi!").assertDoesNotExist()
        // A tap at 15% of the width goes back to the previous story.
        tapViewer(0.15f)
        compose.waitForText("Yangi model bichildi!")
        // Holding for 6 s, longer than a story lasts, keeps the same story: the hold pauses it and
        // the release is not taken as a tap.
        compose.onRoot().performTouchInput { down(center) }
        compose.mainClock.advanceTimeBy(6_000)
        compose.onRoot().performTouchInput { up() }
        compose.onNodeWithText("Yangi model bichildi!").assertExists()
        // A tap at 85% of the width moves forward.
        tapViewer(0.85f)
        compose.onNodeWithText("Yangi model bichildi!").assertDoesNotExist()
        // The last story runs out and the viewer closes, bringing the bar back.
        compose.mainClock.advanceTimeBy(5_100)
        compose.waitUntil(10_000) { bottomBarShown() }
        // Both stories are seen now: Dilnoza moves behind the unseen and the later-posted groups.
        val order = listOf("Siz", "Yusupova Malika", "Aliyev Rustam", "Tosheva Dilnoza")
        compose.waitUntil(10_000) { order == order.sortedBy { railLabel(it).center.x } }
        // User 2's own stories list their view counts in order; these are the counts expected once
        // this viewer has seen both.
        assertEquals(listOf(3, 1), myStories(2).map { it.int("views_count") })
    }

    @Test
    fun ownStoryCountsViewersWithTheirReactionAndIsDeleted() {
        post(1, png(), "image/png", "Mening storyim")
        openChat()
        openTile("Siz")
        compose.waitForText("Mening storyim")
        // The owner's own viewing is not counted, so the fresh story shows 0.
        assertEquals("0", viewCount())
        compose.onNodeWithContentDescription("Yopish").performClick()
        val id = myStories(1).single().int("id")
        // User 2 fetches the story, which records a view, then reacts with a thumbs-up.
        api(2, "GET", "api/stories/$id")
        api(2, "POST", "api/stories/$id/reactions", """{"emoji":"👍"}""".toRequestBody("application/json".toMediaType()))
        openTile("Siz")
        compose.waitUntil(10_000) { viewCount() == "1" }
        compose.onNodeWithContentDescription("Kim ko'rgan").performClick()
        compose.waitForText("Ko'rganlar · 1")
        // substring(11, 16) keeps the hours and minutes of a "yyyy-MM-dd HH:mm:ss" value, e.g. a
        // time part of 14:05:33 gives 14:05, as the sheet shows it.
        val at = TestServer.server.db.table("story_views").last().str("viewed_at")!!.substring(11, 16)
        // The sheet sits in its own root, so texts are gathered from every root's unmerged tree
        // and the root holding the header is kept.
        val sheet = compose.onAllNodes(isRoot(), true).fetchSemanticsNodes().map(::texts).first { "Ko'rganlar · 1" in it }
        assertTrue(sheet.toString(), sheet.containsAll(listOf("Tosheva Dilnoza", at, "👍")))
        // Dragging the header down dismisses the sheet.
        compose.onNodeWithText("Ko'rganlar · 1").performTouchInput { swipeDown(startY = 0f, endY = 400f) }
        compose.waitUntil(10_000) { compose.onAllNodesWithText("Ko'rganlar", substring = true).fetchSemanticsNodes().isEmpty() }
        compose.onNodeWithContentDescription("O'chirish").performClick()
        // Deleting the only story removes my tile and closes the viewer.
        compose.waitUntil(10_000) { !myTileShown() && bottomBarShown() }
        assertTrue(groups(2).none { it.int("employee_id") == 1 })
    }

    @Test
    fun reactionTogglesAndReplyLandsInThePersonalChat() {
        openChat()
        openTile("Yusupova Malika")
        compose.waitForText("Bugungi reja bajarildi")
        // The view, sent when the story showed, comes back before the reaction: its answer carries the story's reaction.
        val db = TestServer.server.db
        compose.waitUntil(10_000) { synchronized(db) { db.table("story_views").any { it.int("story_id") == 3 && it.int("user_id") == 1 } } }
        compose.onNodeWithText("👍").performClick()
        compose.waitUntil(10_000) { liked() }
        // User 3 owns the story, so the viewers list it reads shows this user's reaction; the
        // second tap must reset it to null.
        assertTrue(api(3, "GET", "api/stories/3/viewers").contains("\"reaction\":\"👍\""))
        compose.onNodeWithText("👍").performClick()
        compose.waitUntil(10_000) { !liked() }
        assertTrue(api(3, "GET", "api/stories/3/viewers").contains("\"reaction\":null"))
        compose.onNode(hasSetTextAction()).performTextInput("Barakalla!")
        compose.onNodeWithContentDescription("Yuborish").performClick()
        compose.waitForText("Javob yuborildi")
        compose.onNodeWithContentDescription("Yopish").performClick()
        // The author's name appears on the rail and in the chat list; the lowest match is the
        // personal chat row.
        val row = compose.onAllNodesWithText("Yusupova Malika", useUnmergedTree = true).fetchSemanticsNodes().maxBy { it.boundsInRoot.top }
        compose.onRoot().performTouchInput { click(row.boundsInRoot.center) }
        compose.waitForText("Barakalla!")
        // The reply shows in that chat together with a Story marker.
        compose.onNodeWithText("Story").assertExists()
    }

    /**
     * media3 loads and parses the served MP4 for real. Robolectric has no video decoder, so the
     * player skips the track and its own clock (Robolectric's, advanced here) runs the 2 s out; its
     * STATE_ENDED then moves the viewer on through the app's listener.
     */
    @Test
    fun videoStoryPlaysToItsEndAndMovesOn() {
        // The video is posted first, then an image whose caption can only show after the video
        // ends.
        post(5, tinyMp4(), "video/mp4")
        post(5, png(), "image/png", "Keyingi story")
        openChat("Saidova Nodira")
        openTile("Saidova Nodira")
        compose.waitForText("Saidova Nodira")
        val opened = SystemClock.uptimeMillis()
        compose.waitUntil(20_000) {
            // Each poll idles the main looper 100 ms forward.
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS)
            compose.onAllNodesWithText("Keyingi story").fetchSemanticsNodes().isNotEmpty()
        }
        // Not before the video's 2 s had played (an 8 s video moves on about 6 s later).
        assertTrue(SystemClock.uptimeMillis() - opened >= 2_000)
        // The video's player is released once its story leaves: its playback thread ends.
        compose.waitUntil(5_000) { Thread.getAllStackTraces().keys.none { it.name == "ExoPlayer:Playback" } }
    }

    private val http = OkHttpClient()

    /** Calls the stand-in server as user [user]. */
    private fun api(user: Int, method: String, path: String, body: RequestBody? = null): String =
        http.newCall(
            Request.Builder().url(TestServer.server.url + path)
                .header("Authorization", "Bearer ${TestServer.server.issueToken(user)}").method(method, body).build(),
        ).execute().use { it.body!!.string() }

    private fun groups(user: Int) = Json.parseToJsonElement(api(user, "GET", "api/stories")).jsonArray.map { it.jsonObject }

    /**
     * JsonPrimitive.toString gives true for a JSON boolean but "true" with quotes for a string, so
     * only a boolean is_mine matches; single() demands exactly one such group.
     */
    private fun myStories(user: Int) = groups(user).single { it["is_mine"].toString() == "true" }["stories"]!!.jsonArray.map { it.jsonObject }

    /**
     * A missing key throws NullPointerException; a value that is not an integer throws from
     * kotlinx's int.
     */
    private fun JsonObject.int(key: String) = this[key]!!.jsonPrimitive.int

    /** Posts a story as [user], multipart as the app does. */
    private fun post(user: Int, bytes: ByteArray, type: String, caption: String? = null) {
        // The bytes go under the form field media with file name m; caption is added only when
        // given.
        val body = MultipartBody.Builder().setType(MultipartBody.FORM)
            .addFormDataPart("media", "m", bytes.toRequestBody(type.toMediaType()))
            .apply { caption?.let { addFormDataPart("caption", it) } }.build()
        api(user, "POST", "api/stories", body)
    }

    /** Signs in as Aziza and opens the chat tab until the rail shows [author]. */
    private fun openChat(author: String = "Aliyev Rustam") {
        compose.signIn("aziza")
        compose.onNodeWithContentDescription("Chat").performClick()
        compose.waitForText(author)
    }

    /** The rail's label [name]: the rail lies above the chat list. */
    private fun railLabel(name: String) =
        compose.onAllNodesWithText(name, useUnmergedTree = true).fetchSemanticsNodes().minBy { it.boundsInRoot.top }.boundsInRoot

    /** Taps the avatar above the rail's label [name]. */
    private fun openTile(name: String) {
        val label = railLabel(name)
        // Taps at the label's horizontal centre, 30dp above its top edge.
        compose.onRoot().performTouchInput { click(Offset(label.center.x, label.top - 30.dp.toPx())) }
    }

    /**
     * x is a fraction of the root's width; the tap lands at half the height.
     */
    private fun tapViewer(x: Float) = compose.onRoot().performTouchInput { click(Offset(width * x, height / 2f)) }

    /** My slot holds my own tile, whose "+" is the small badge rather than the 62dp add tile. */
    private fun myTileShown() =
        compose.onAllNodesWithContentDescription("Story qo'shish").fetchSemanticsNodes().any { it.size.width < 40 }

    private fun bottomBarShown() = compose.onAllNodesWithContentDescription("Asosiy").fetchSemanticsNodes().isNotEmpty()

    private fun liked() =
        compose.onAllNodes(isSelected() and hasAnyDescendant(hasText("👍")), true).fetchSemanticsNodes().isNotEmpty()

    /** The number beside the owner's eye chip. */
    private fun viewCount(): String {
        // Picks the first text node that starts at or right of the eye's right edge and whose
        // vertical centre lies within 8 px of the eye's.
        val eye = compose.onNodeWithContentDescription("Kim ko'rgan", useUnmergedTree = true).fetchSemanticsNode().boundsInRoot
        return compose.onAllNodes(hasText("", substring = true), true).fetchSemanticsNodes()
            .first { it.boundsInRoot.left >= eye.right && abs(it.boundsInRoot.center.y - eye.center.y) < 8 }
            .config[SemanticsProperties.Text].joinToString()
    }

    private fun texts(n: SemanticsNode): List<String> =
        n.config.getOrElse(SemanticsProperties.Text) { emptyList() }.map { it.text } + n.children.flatMap(::texts)

    /**
     * An 8×8 RGB image encoded as PNG by ImageIO.
     */
    private fun png() = ByteArrayOutputStream().also { ImageIO.write(BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", it) }.toByteArray()

    /** A 2 s MP4 holding one 16×16 H.263 video track of one sample. */
    private fun tinyMp4(): ByteArray {
        // ByteBuffer writes big-endian, the byte order MP4 boxes use.
        fun ints(vararg v: Int) = ByteBuffer.allocate(4 * v.size).apply { v.forEach { putInt(it) } }.array()
        // A box is its 4-byte size, which counts the 8-byte header, then its type and payload;
        // box("mdat", ByteArray(16)) is 24 bytes.
        fun box(type: String, vararg parts: ByteArray) = parts.fold(ByteArray(0), ByteArray::plus).let { ints(8 + it.size) + type.toByteArray() + it }
        val matrix = ints(0x10000, 0, 0, 0, 0x10000, 0, 0, 0, 0x40000000)
        val sample = box("s263", ints(0, 1, 0, 0, 0, 0, 0x00100010, 0x480000, 0x480000, 0, 0x10000), ByteArray(28), ints(0x18), byteArrayOf(-1, -1), box("d263", ByteArray(7)))
        fun stbl(offset: Int) = box("stbl", box("stsd", ints(0, 1), sample), box("stts", ints(0, 1, 1, 2000)),
            box("stsc", ints(0, 1, 1, 1, 1)), box("stsz", ints(0, 0, 1, 16)), box("stco", ints(0, 1, offset)))
        val minf = listOf(box("vmhd", ints(1, 0, 0)), box("dinf", box("dref", ints(0, 1), box("url ", ints(1)))))
        fun moov(offset: Int) = box("moov",
            box("mvhd", ints(0, 0, 0, 1000, 2000, 0x10000, 0x01000000, 0, 0), matrix, ints(0, 0, 0, 0, 0, 0, 2)),
            box("trak", box("tkhd", ints(3, 0, 0, 1, 0, 2000, 0, 0, 0, 0), matrix, ints(16 shl 16, 16 shl 16)),
                box("mdia", box("mdhd", ints(0, 0, 0, 1000, 2000, 0x55c40000)), box("hdlr", ints(0, 0), "vide".toByteArray(), ints(0, 0, 0), byteArrayOf(0)),
                    box("minf", *minf.toTypedArray(), stbl(offset)))))
        val ftyp = box("ftyp", "isom".toByteArray(), ints(0x200), "isommp41".toByteArray())
        // The chunk offset points past ftyp, moov and mdat's 8-byte header; moov(0) has the same
        // size as the final moov because the offset is always one 4-byte int.
        return ftyp + moov(ftyp.size + moov(0).size + 8) + box("mdat", ByteArray(16))
    }
}
