package uz.vizzano.tikuvchi.stub

import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.boolean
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
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Test

/** Expired and blocked stories stay out, a view is counted once, a reaction toggles, an upload is served back. */
class StoryRoutesTest {
    private val server = StubServer().start()
    private val client = OkHttpClient()
    private val aziza = server.issueToken(1)

    @After fun tearDown() = server.shutdown()

    private fun call(method: String, path: String, body: RequestBody? = null, token: String = aziza): Pair<Int, JsonElement?> {
        val request = Request.Builder().url(server.url + path).header("Authorization", "Bearer $token").method(method, body).build()
        return client.newCall(request).execute().use { r -> r.code to r.body!!.string().takeIf { it.isNotEmpty() }?.let(Json::parseToJsonElement) }
    }

    private fun groups(token: String = aziza) = call("GET", "api/stories", token = token).second!!.jsonArray.map { it.jsonObject }

    @Test
    fun storiesFollowViewsReactionsBlocksAndUploads() {
        // Unseen groups first (latest first), the seen one last; malika's expired story is left out.
        assertEquals(listOf(2, 3, 4), groups().map { it["employee_id"]!!.jsonPrimitive.int })
        assertEquals(1, groups()[1]["stories"]!!.jsonArray.size)

        repeat(2) { call("GET", "api/stories/3") }
        val malika = groups().first { it["employee_id"]!!.jsonPrimitive.int == 3 }
        assertEquals(false, malika["has_unseen"]!!.jsonPrimitive.boolean)
        assertEquals(1, malika["stories"]!!.jsonArray[0].jsonObject["views_count"]!!.jsonPrimitive.int)

        val like = """{"emoji":"👍"}""".toRequestBody("application/json".toMediaType())
        assertEquals(true, call("POST", "api/stories/3/reactions", like).second!!.jsonObject["reactions"]!!.jsonArray[0].jsonObject["mine"]!!.jsonPrimitive.boolean)
        assertEquals(0, call("POST", "api/stories/3/reactions", like).second!!.jsonObject["reactions"]!!.jsonArray.size)

        server.db.insert("blocks", obj("user_id" to 4, "blocked_user_id" to 1))
        assertEquals(listOf(2, 3), groups().map { it["employee_id"]!!.jsonPrimitive.int })

        val bytes = byteArrayOf(1, 2, 3, 4)
        val upload = MultipartBody.Builder().setType(MultipartBody.FORM)
            .addFormDataPart("media", "a.mp4", bytes.toRequestBody("video/mp4".toMediaType()))
            .addFormDataPart("caption", "Salom").build()
        val (code, story) = call("POST", "api/stories", upload)
        assertEquals(201, code)
        assertEquals("video", story!!.jsonObject["media_type"]!!.jsonPrimitive.content)
        val url = story.jsonObject["media_url"]!!.jsonPrimitive.content
        assertArrayEquals(bytes, client.newCall(Request.Builder().url(url).build()).execute().use { it.body!!.bytes() })
        assertEquals(true, groups().first()["is_mine"]!!.jsonPrimitive.boolean)

        // Dilnoza sees who viewed her story, with the reaction left.
        val viewers = call("GET", "api/stories/1/viewers", token = server.issueToken(2)).second!!.jsonArray
        assertEquals("❤️", viewers.first { it.jsonObject["user_id"]!!.jsonPrimitive.int == 3 }.jsonObject["reaction"]!!.jsonPrimitive.content)
        assertEquals(403, call("GET", "api/stories/1/viewers").first)
    }
}
