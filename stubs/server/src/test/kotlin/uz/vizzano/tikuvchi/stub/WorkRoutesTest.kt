package uz.vizzano.tikuvchi.stub

import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.double
import kotlinx.serialization.json.int
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test

/** Earnings follow quantity × summa through store and update; another's log is refused. */
class WorkRoutesTest {
    private val server = StubServer().start()
    private val client = OkHttpClient()
    private val aziza = server.issueToken(1)

    @After fun tearDown() = server.shutdown()

    private fun call(method: String, path: String, body: String? = null, token: String = aziza): Pair<Int, JsonObject> {
        val request = Request.Builder().url(server.url + path).header("Authorization", "Bearer $token")
            .method(method, body?.toRequestBody("application/json".toMediaType())).build()
        return client.newCall(request).execute().use { it.code to Json.parseToJsonElement(it.body!!.string()).jsonObject }
    }

    private fun earnedToday(): Double =
        call("GET", "api/tailor/starter").second["summary"]!!.jsonObject["total_earned_today"]!!.jsonPrimitive.double

    @Test
    fun storeAndUpdateChangeTheDaysEarnings() {
        val before = earnedToday()
        val summa = server.db.find("tarifications", 1)!!.double("summa")!!
        val (code, log) = call("POST", "api/tailor/tarification-logs", """{"tarification_id":1,"quantity":10}""")
        assertEquals(201, code)
        assertEquals(before + 10 * summa, earnedToday(), 0.001)

        val id = log["id"]!!.jsonPrimitive.int
        val (_, updated) = call("PUT", "api/tailor/tarification-logs/$id", """{"quantity":4}""")
        assertEquals(4 * summa, updated["amount_earned"]!!.jsonPrimitive.double, 0.001)
        assertEquals(before + 4 * summa, earnedToday(), 0.001)

        assertEquals(422, call("PUT", "api/tailor/tarification-logs/$id", """{"quantity":0}""").first)
        val dilnoza = server.issueToken(2)
        val (refused, body) = call("PUT", "api/universalTailor/tarification-logs/$id", """{"quantity":3}""", dilnoza)
        assertEquals(422, refused)
        assertEquals("Bu yozuv sizniki emas", body["message"]!!.jsonPrimitive.content)
        assertEquals(404, call("GET", "api/tailor/orders/999").first)
    }
}
