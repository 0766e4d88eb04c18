/*
 * Handles login, the current-user lookup and logout for the stub server, and shapes a users row
 * into the JSON the app reads. Login validates the body, matches both credentials against the
 * users table and refuses an account whose is_active is false; logout drops the caller's token
 * from server.tokens.
 */
package uz.vizzano.tikuvchi.stub

import kotlinx.serialization.json.JsonObject

/** Login, "me" and logout. Login issues the bearer token that every other route requires. */
fun Routes.authRoutes(server: StubServer) {
    val db = server.db

    post("api/login", auth = false) { call ->
        val body = call.json()
        // The username is trimmed but the password is not, so "aziza " still matches while a
        // password with a trailing space does not.
        val username = body.str("username").orEmpty().trim()
        val password = body.str("password").orEmpty()
        val errors = buildMap {
            if (username.isEmpty()) put("username", listOf("Loginni kiriting"))
            if (password.isEmpty()) put("password", listOf("Parolni kiriting"))
        }
        if (errors.isNotEmpty()) return@post validation(errors)
        val user = db.table("users").firstOrNull { it.str("username") == username && it.str("password") == password }
            ?: return@post error(401, "Login yoki parol noto'g'ri")
        // Only an explicit false refuses; a row without is_active signs in, and userJson then
        // reports it as active.
        if (user.bool("is_active") == false) return@post error(403, "Hisobingiz faol emas")
        json(obj("token" to server.issueToken(user.int("id")!!), "user" to userJson(db, user)))
    }

    get("api/me") { call -> json(userJson(db, db.find("users", call.userId)!!)) }

    post("api/logout") { call ->
        server.tokens.remove(call.token)
        noContent()
    }
}

/** A `users` row as the app's UserDto reads it: the role, and the employee and group nested. */
fun userJson(db: Db, user: JsonObject): JsonObject {
    val employee = db.find("employees", user.int("employee_id"))
    val role = user.str("role")
    return obj(
        "id" to user.int("id"),
        "username" to user.str("username"),
        "is_active" to (user.bool("is_active") ?: true),
        "role" to role?.let { obj("name" to it) },
        "role_names" to listOfNotNull(role),
        "roles" to listOfNotNull(role).map { obj("name" to it) },
        "employee" to employee,
        "group" to employee?.str("group")?.let { obj("name" to it) },
    )
}
