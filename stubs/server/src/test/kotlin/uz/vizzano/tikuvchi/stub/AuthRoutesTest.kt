package uz.vizzano.tikuvchi.stub

import kotlinx.serialization.json.Json
import kotlinx.serialization.json.jsonObject
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test

class AuthRoutesTest {
    private val server = StubServer().start()
    private val client = OkHttpClient()

    @After fun tearDown() = server.shutdown()

    private fun call(path: String, body: String? = null, token: String? = null): Pair<Int, String> {
        val request = Request.Builder().url("${server.url}api/$path")
            .apply { if (body != null) post(body.toRequestBody("application/json".toMediaType())) }
            .apply { if (token != null) header("Authorization", "Bearer $token") }
            .build()
        return client.newCall(request).execute().use { it.code to it.body!!.string() }
    }

    @Test fun loginIssuesTokenUntilLogout() {
        assertEquals(422, call("login", """{"username":"","password":"x"}""").first)
        assertEquals(401, call("login", """{"username":"aziza","password":"x"}""").first)
        assertEquals(403, call("login", """{"username":"nodira","password":"tikuv123"}""").first)
        val (code, text) = call("login", """{"username":"aziza","password":"tikuv123"}""")
        assertEquals(200, code)
        val login = Json.parseToJsonElement(text).jsonObject
        val token = login.str("token")!!
        assertEquals("Karimova Aziza Rustamovna", login.obj("user")!!.obj("employee")!!.str("name"))
        assertEquals(401, call("me").first)
        assertEquals(1, Json.parseToJsonElement(call("me", token = token).second).jsonObject.int("id"))
        assertEquals(204, call("logout", "{}", token).first)
        assertEquals(401, call("me", token = token).first)
    }
}
