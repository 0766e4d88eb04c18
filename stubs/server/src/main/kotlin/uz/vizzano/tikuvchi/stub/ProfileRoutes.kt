/*
 * Each route first maps the signed-in user to their employee row and answers 404 when there is
 * none. Month lists keep rows whose date string starts with the month, such as "2026-12", newest
 * first. The photo routes rewrite the gallery through setPrimary, which flags one photo and copies
 * its url to the employee's avatar_url, and then answer with the whole gallery.
 */
package uz.vizzano.tikuvchi.stub

import java.time.LocalDate
import java.time.YearMonth
import kotlinx.serialization.json.JsonObject

/**
 * The signed-in employee's profile for a month, their photo gallery and their month of activity.
 * Month lists come from the rows of that employee dated in the month (`?date=` is any day of it;
 * today without one), newest first; the work list from the same logs the work routes write.
 */
fun Routes.profileRoutes(server: StubServer) {
    val db = server.db

    fun employeeOf(call: Call): JsonObject? = db.find("employees", db.find("users", call.userId)?.int("employee_id"))

    fun monthOf(call: Call): YearMonth = call.query["date"]?.let { YearMonth.from(LocalDate.parse(it)) } ?: YearMonth.now()

    fun monthRows(table: String, employeeId: Int, month: YearMonth): List<JsonObject> = db.table(table)
        .filter { it.int("employee_id") == employeeId && it.str("date").orEmpty().startsWith(month.toString()) }
        .sortedWith(compareByDescending<JsonObject> { it.str("date") }.thenBy { it.int("id") })

    fun photos(employeeId: Int): List<JsonObject> =
        db.table("profile_photos").filter { it.int("employee_id") == employeeId }.sortedBy { it.int("id") }

    /** Makes [photoId] the only primary photo (none when null); the employee's avatar follows it. */
    fun setPrimary(employee: JsonObject, photoId: Int?) {
        val employeeId = employee.int("id")!!
        var avatarUrl: String? = null
        for (photo in photos(employeeId)) {
            val primary = photo.int("id") == photoId
            if (primary) avatarUrl = photo.str("url")
            db.update("profile_photos", photo.int("id")!!) { it.with("is_primary" to primary) }
        }
        db.update("employees", employeeId) { it.with("avatar_url" to avatarUrl) }
    }

    /** A work log as the profile lists it: the model of its order and the operation's name. */
    fun workJson(log: JsonObject): JsonObject {
        val tarification = db.find("tarifications", log.int("tarification_id"))
        val category = db.find("tarification_categories", tarification?.int("category_id"))
        val submodel = db.find("order_submodels", category?.int("order_submodel_id"))
        val order = db.find("orders", submodel?.int("order_id"))
        return obj(
            "date" to log.str("date"),
            "model" to (order?.obj("model")?.str("name") ?: order?.str("name")),
            "operation" to tarification?.str("name"),
            "quantity" to log.int("quantity"),
            "amount" to log.double("amount_earned"),
        )
    }

    get("api/profile") { call ->
        val employee = employeeOf(call) ?: return@get error(404, "Xodim topilmadi")
        val id = employee.int("id")!!
        val month = monthOf(call)
        json(
            obj(
                "name" to employee.str("name"),
                "username" to db.find("users", call.userId)?.str("username"),
                "avatar_url" to employee.str("avatar_url"),
                "position" to employee.str("position"),
                "department" to employee.str("department"),
                "phone" to employee.str("phone"),
                "salary_changes" to monthRows("salary_changes", id, month),
                "group_changes" to monthRows("group_changes", id, month),
                "advances" to monthRows("advances", id, month),
                "works" to monthRows("tarification_logs", id, month).map { workJson(it) },
                "attendance" to monthRows("attendance", id, month),
            ),
        )
    }

    get("api/profile/photos") { call ->
        val employee = employeeOf(call) ?: return@get error(404, "Xodim topilmadi")
        json(toJson(photos(employee.int("id")!!)))
    }

    // The first photo of an empty gallery becomes the primary one.
    post("api/profile/photos") { call ->
        val employee = employeeOf(call) ?: return@post error(404, "Xodim topilmadi")
        val id = employee.int("id")!!
        val part = call.parts().firstOrNull { it.name == "photo" && it.bytes.isNotEmpty() }
            ?: return@post validation(mapOf("photo" to listOf("Rasm tanlanmagan")))
        val first = photos(id).isEmpty()
        val url = server.storeMedia(part.bytes, part.contentType ?: "image/jpeg")
        val photo = db.insert("profile_photos", obj("employee_id" to id, "url" to url, "is_primary" to false))
        if (first) setPrimary(employee, photo.int("id"))
        json(toJson(photos(id)))
    }

    post("api/profile/photos/{photo}/primary") { call ->
        val employee = employeeOf(call) ?: return@post error(404, "Xodim topilmadi")
        val id = employee.int("id")!!
        val photo = photos(id).firstOrNull { it.int("id") == call.params[0].toIntOrNull() }
            ?: return@post error(404, "Rasm topilmadi")
        setPrimary(employee, photo.int("id"))
        json(toJson(photos(id)))
    }

    // Deleting the primary photo passes the avatar to the oldest photo left, or clears it.
    delete("api/profile/photos/{photo}") { call ->
        val employee = employeeOf(call) ?: return@delete error(404, "Xodim topilmadi")
        val id = employee.int("id")!!
        val photo = photos(id).firstOrNull { it.int("id") == call.params[0].toIntOrNull() }
            ?: return@delete error(404, "Rasm topilmadi")
        db.delete("profile_photos", photo.int("id")!!)
        if (photo.bool("is_primary") == true) setPrimary(employee, photos(id).firstOrNull()?.int("id"))
        json(toJson(photos(id)))
    }

    get("api/activity") { call ->
        val employee = employeeOf(call) ?: return@get error(404, "Xodim topilmadi")
        val days = monthRows("activity_days", employee.int("id")!!, monthOf(call))
        json(
            obj(
                "steps" to days.sumOf { it.int("steps") ?: 0 },
                "distance_km" to days.sumOf { it.double("distance_km") ?: 0.0 },
                "days" to days,
            ),
        )
    }
}
