package uz.vizzano.tikuvchi.stub

import java.time.LocalDateTime
import java.util.Base64
import kotlinx.serialization.json.JsonObject
import okhttp3.mockwebserver.MockResponse
import okio.Buffer

/**
 * Push tokens, crash reports and the update server. Tables: push_tokens (user_id, token,
 * platform), crash_reports (what the app sent, with received_at) and update_releases
 * (version_code, version_name, changelog, apk as base64; the seed holds only the app's own build,
 * so no update is offered until a run or a test adds a newer one through POST update/releases).
 */
fun Routes.serviceRoutes(server: StubServer) {
    val db = server.db

    // A token belongs to one user: signing in on a device takes it over.
    post("api/push-tokens") { call ->
        val body = call.json()
        val token = body.str("token")?.takeIf { it.isNotBlank() }
            ?: return@post validation(mapOf("token" to listOf("Token majburiy.")))
        db.table("push_tokens").removeIf { it.str("token") == token }
        json(db.insert("push_tokens", obj("user_id" to call.userId, "token" to token, "platform" to body.str("platform"))), 201)
    }

    delete("api/push-tokens/{token}") { call ->
        db.table("push_tokens").removeIf { it.str("token") == call.params[0] && it.int("user_id") == call.userId }
        noContent()
    }

    // Sent at the next start, maybe before anyone signs in, so no token is needed.
    post("api/crash-reports", auth = false) { call ->
        json(db.insert("crash_reports", call.json().with("received_at" to LocalDateTime.now().toString())), 201)
    }

    /** The metadata the app reads: the apk is served by its own route. */
    fun release(row: JsonObject) = obj(
        "version_code" to row.int("version_code"),
        "version_name" to row.str("version_name"),
        "changelog" to row.str("changelog").orEmpty(),
        "apk_url" to "${server.url}update/releases/${row.int("id")}/apk",
    )

    get("update/latest", auth = false) {
        val latest = db.table("update_releases").maxByOrNull { it.int("version_code") ?: 0 }
            ?: return@get error(404, "Build yo'q")
        json(release(latest))
    }

    get("update/releases/{id}/apk", auth = false) { call ->
        val apk = db.find("update_releases", call.params[0].toIntOrNull())?.str("apk")
            ?: return@get error(404, "APK yo'q")
        MockResponse().setHeader("Content-Type", "application/vnd.android.package-archive")
            .setBody(Buffer().write(Base64.getDecoder().decode(apk)))
    }

    // For runs and tests only: publishes a build ({version_code, version_name, changelog, apk}).
    post("update/releases", auth = false) { call ->
        val body = call.json()
        json(release(db.insert("update_releases", body)), 201)
    }
}
