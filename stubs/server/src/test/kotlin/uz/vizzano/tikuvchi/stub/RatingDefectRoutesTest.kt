package uz.vizzano.tikuvchi.stub

import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.double
import kotlinx.serialization.json.int
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test

/** The rating follows the day's logs; the defect list holds only the worker's own, page by page. */
class RatingDefectRoutesTest {
    private val server = StubServer().start()
    private val client = OkHttpClient()

    @After fun tearDown() = server.shutdown()

    private fun get(path: String, userId: Int = 1): JsonObject {
        val request = Request.Builder().url(server.url + path)
            .header("Authorization", "Bearer ${server.issueToken(userId)}").build()
        return client.newCall(request).execute().use { Json.parseToJsonElement(it.body!!.string()).jsonObject }
    }

    private fun JsonObject.rows() = this["data"]!!.jsonArray.map { it.jsonObject }

    @Test
    fun ratingIsComputedFromTheDaysLogs() {
        val date = server.db.table("tarification_logs").first().str("date")!!
        val last = get("api/rating?date=$date").rows().last()
        val employeeId = last["employee_id"]!!.jsonPrimitive.int
        // 1000 pieces at tarification 1 puts the last employee on top with exactly that much more.
        server.db.insert("tarification_logs", obj("employee_id" to employeeId, "tarification_id" to 1, "date" to date, "quantity" to 1000))
        val top = get("api/rating?date=$date").rows().first()
        assertEquals(employeeId, top["employee_id"]!!.jsonPrimitive.int)
        assertEquals(1, top["rank"]!!.jsonPrimitive.int)
        val summa = server.db.find("tarifications", 1)!!.double("summa")!!
        assertEquals(last["earned"]!!.jsonPrimitive.double + 1000 * summa, top["earned"]!!.jsonPrimitive.double, 0.001)
        assertEquals(0, get("api/rating?date=1999-01-01").rows().size)
    }

    @Test
    fun defectsAreTheWorkersOwnInPages() {
        fun ids(userId: Int): Set<Int> {
            val first = get("api/quality-controls?page=1", userId)
            val pages = (1..first["last_page"]!!.jsonPrimitive.int).flatMap { get("api/quality-controls?page=$it", userId).rows() }
            assertEquals(first["total"]!!.jsonPrimitive.int, pages.size)
            return pages.map { it["id"]!!.jsonPrimitive.int }.toSet()
        }
        // Seed: defect 3 is Malika's work with a penalty on Aziza; defect 7 is Rustam's alone.
        val aziza = ids(1)
        assertEquals(setOf(1, 2, 3, 4, 5, 6), aziza)
        assertEquals(setOf(3), ids(3))
        assertEquals(setOf(7), ids(4))
    }
}
