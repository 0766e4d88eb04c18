/*
 * Stand-in for the app's backend, which is not here: the Laravel REST API (under /api/), the Reverb
 * websocket (under /app/), the update server and the uploaded media. It runs on OkHttp's
 * MockWebServer, keeps its state in memory, loads it from seed.json and computes every answer from
 * that state and what the app sent.
 */
package uz.vizzano.tikuvchi.stub

import java.net.InetAddress
import java.net.URLDecoder
import java.util.UUID
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonObject
import okhttp3.WebSocketListener
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import okio.Buffer

class StubServer(seed: String = defaultSeed()) {
    val db = Db(Json.parseToJsonElement(seed).jsonObject)

    /** Issued bearer tokens, each to its user id. */
    val tokens = mutableMapOf<String, Int>()

    /** Uploaded files, served back under media/{key}. */
    private val media = mutableMapOf<String, Pair<String, ByteArray>>()

    val realtime = Realtime(this)

    private val routes = Routes()
    private val server = MockWebServer()

    init {
        routes.authRoutes(this)
        routes.workRoutes(this)
        routes.defectRoutes(this)
        routes.profileRoutes(this)
        routes.ratingRoutes(this)
        routes.chatRoutes(this)
        routes.messageRoutes(this)
        routes.storyRoutes(this)
        routes.serviceRoutes(this)
        routes.get("media/{key}", auth = false) { call ->
            val (type, bytes) = media[call.params[0]] ?: return@get error(404, "Topilmadi")
            MockResponse().setHeader("Content-Type", type).setBody(Buffer().write(bytes))
        }
    }

    val port: Int get() = server.port

    /** The server's root, such as http://127.0.0.1:18080/. */
    val url: String get() = "http://127.0.0.1:$port/"

    fun start(port: Int = 0): StubServer {
        server.dispatcher = object : Dispatcher() {
            // A route that throws answers 500, as Laravel does; MockWebServer would leave the call hanging.
            override fun dispatch(request: RecordedRequest): MockResponse =
                synchronized(db) { runCatching { handle(request) }.getOrElse { error(500, "Server Error") } }
        }
        server.start(InetAddress.getByName("127.0.0.1"), port)
        return this
    }

    fun shutdown() = server.shutdown()

    /** Issues a token for [userId], as login does. */
    fun issueToken(userId: Int): String = UUID.randomUUID().toString().also { tokens[it] = userId }

    /** Keeps an uploaded file and gives the absolute URL that serves it. */
    fun storeMedia(bytes: ByteArray, contentType: String): String {
        val key = UUID.randomUUID().toString()
        media[key] = contentType to bytes
        return "${url}media/$key"
    }

    private fun handle(request: RecordedRequest): MockResponse {
        val url = request.requestUrl ?: return error(400, "Bad request")
        val path = url.encodedPath.trim('/')
        val token = request.getHeader("Authorization")?.removePrefix("Bearer ")?.trim()
        val userId = token?.let { tokens[it] }
        for (route in routes.all) {
            if (route.method != request.method) continue
            val params = route.match(path) ?: continue
            if (route.auth && userId == null) return error(401, "Unauthenticated.")
            val query = url.queryParameterNames.associateWith { url.queryParameter(it).orEmpty() }
            return route.handler(Call(request, params, query, userId, token))
        }
        return error(404, "Not found: ${request.method} /$path")
    }

    companion object {
        fun defaultSeed(): String =
            StubServer::class.java.getResource("/seed.json")!!.readText()
    }
}

/** One request, as a route sees it. */
class Call(
    val request: RecordedRequest,
    /** The values of the pattern's {placeholders}, in order. */
    val params: List<String>,
    val query: Map<String, String>,
    /** The signed-in user's id; null only on routes without auth. */
    val userId: Int?,
    val token: String?,
) {
    val body: ByteArray = request.body.readByteArray()

    /** The JSON body, or an empty object. */
    fun json(): JsonObject =
        if (body.isEmpty()) JsonObject(emptyMap()) else Json.parseToJsonElement(body.decodeToString()).jsonObject

    /** Form fields of an application/x-www-form-urlencoded body. */
    fun form(): Map<String, String> = body.decodeToString().split('&').filter { it.contains('=') }.associate {
        val (k, v) = it.split('=', limit = 2)
        URLDecoder.decode(k, "UTF-8") to URLDecoder.decode(v, "UTF-8")
    }

    /** The parts of a multipart/form-data body. */
    fun parts(): List<Part> {
        val boundary = request.getHeader("Content-Type")?.substringAfter("boundary=", "")?.trim('"')
        if (boundary.isNullOrEmpty()) return emptyList()
        val text = String(body, Charsets.ISO_8859_1)
        return text.split("--$boundary").drop(1).filterNot { it.startsWith("--") }.mapNotNull { raw ->
            val headerEnd = raw.indexOf("\r\n\r\n").takeIf { it >= 0 } ?: return@mapNotNull null
            val headers = raw.substring(0, headerEnd)
            val content = raw.substring(headerEnd + 4).removeSuffix("\r\n")
            val disposition = headers.lines().firstOrNull { it.startsWith("Content-Disposition", true) }.orEmpty()
            Part(
                name = Regex("name=\"([^\"]*)\"").find(disposition)?.groupValues?.get(1).orEmpty(),
                filename = Regex("filename=\"([^\"]*)\"").find(disposition)?.groupValues?.get(1),
                contentType = headers.lines().firstOrNull { it.startsWith("Content-Type", true) }
                    ?.substringAfter(':')?.trim(),
                bytes = content.toByteArray(Charsets.ISO_8859_1),
            )
        }
    }
}

class Part(val name: String, val filename: String?, val contentType: String?, val bytes: ByteArray) {
    val text: String get() = bytes.decodeToString()
}

class Route(
    val method: String,
    pattern: String,
    val auth: Boolean,
    val handler: (Call) -> MockResponse,
) {
    private val segments = pattern.trim('/').split('/')

    fun match(path: String): List<String>? {
        val parts = path.split('/')
        if (parts.size != segments.size) return null
        val params = mutableListOf<String>()
        for ((segment, part) in segments.zip(parts)) {
            when {
                segment.startsWith("{") -> params += URLDecoder.decode(part, "UTF-8")
                segment != part -> return null
            }
        }
        return params
    }
}

/** Routes are matched in the order they are added; patterns are full paths, such as "api/login". */
class Routes {
    val all = mutableListOf<Route>()

    fun get(pattern: String, auth: Boolean = true, handler: (Call) -> MockResponse) { all += Route("GET", pattern, auth, handler) }
    fun post(pattern: String, auth: Boolean = true, handler: (Call) -> MockResponse) { all += Route("POST", pattern, auth, handler) }
    fun put(pattern: String, auth: Boolean = true, handler: (Call) -> MockResponse) { all += Route("PUT", pattern, auth, handler) }
    fun patch(pattern: String, auth: Boolean = true, handler: (Call) -> MockResponse) { all += Route("PATCH", pattern, auth, handler) }
    fun delete(pattern: String, auth: Boolean = true, handler: (Call) -> MockResponse) { all += Route("DELETE", pattern, auth, handler) }

    /** A websocket upgrade on GET [pattern]. */
    fun ws(pattern: String, listener: (Call) -> WebSocketListener) {
        all += Route("GET", pattern, false) { MockResponse().withWebSocketUpgrade(listener(it)) }
    }
}

fun json(body: JsonElement, status: Int = 200): MockResponse =
    MockResponse().setResponseCode(status).setHeader("Content-Type", "application/json").setBody(body.toString())

/** A Laravel-style error: {"message": …}. */
fun error(status: Int, message: String): MockResponse = json(obj("message" to message), status)

/** A Laravel-style 422: {"message": …, "errors": {field: [messages]}}. */
fun validation(errors: Map<String, List<String>>): MockResponse =
    json(obj("message" to errors.values.first().first(), "errors" to errors), 422)

fun noContent(): MockResponse = MockResponse().setResponseCode(204)

fun main(args: Array<String>) {
    val server = StubServer().start(args.firstOrNull()?.toInt() ?: 18080)
    println("Stand-in server at ${server.url} (API ${server.url}api/)")
    Thread.currentThread().join()
}
