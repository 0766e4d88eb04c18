package uz.vizzano.tikuvchi.stub

import java.time.LocalDate
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test

class ProfileRoutesTest {
    private val server = StubServer().start()
    private val client = OkHttpClient()
    private val token = server.issueToken(1)

    @After fun tearDown() = server.shutdown()

    private fun call(method: String, path: String, body: RequestBody? = null): String {
        val request = Request.Builder().url("${server.url}api/$path").method(method, body)
            .header("Authorization", "Bearer $token").build()
        return client.newCall(request).execute().use { it.body!!.string() }
    }

    private fun photos(text: String): List<JsonObject> = Json.parseToJsonElement(text).jsonArray.map { it.jsonObject }

    private fun avatar(): String? = server.db.find("employees", 1)!!.str("avatar_url")

    @Test fun monthListsHoldOnlyThatMonth() {
        val today = LocalDate.now()
        val profile = Json.parseToJsonElement(call("GET", "profile?date=$today")).jsonObject
        val dates = profile.list("advances").map { it.jsonObject.str("date")!! }
        // Today's advance is there, the one of 35 days ago is not.
        assertEquals(listOf(today.toString().take(7)), dates.map { it.take(7) }.distinct())
    }

    @Test fun primaryPhotoIsTheAvatar() {
        val upload = {
            call("POST", "profile/photos", MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("photo", "a.png", "png".toByteArray().toRequestBody("image/png".toMediaType()))
                .build())
        }
        upload()
        val both = photos(upload())
        // The first photo became primary; the second did not take over.
        assertEquals(listOf(true, false), both.map { it.bool("is_primary") })
        assertEquals(both[0].str("url"), avatar())
        call("POST", "profile/photos/${both[1].int("id")}/primary", ByteArray(0).toRequestBody())
        assertEquals(both[1].str("url"), avatar())
        // Deleting the primary photo passes the avatar to the photo left, then clears it.
        assertEquals(listOf(true), photos(call("DELETE", "profile/photos/${both[1].int("id")}")).map { it.bool("is_primary") })
        assertEquals(both[0].str("url"), avatar())
        call("DELETE", "profile/photos/${both[0].int("id")}")
        assertEquals(null, avatar())
    }
}
