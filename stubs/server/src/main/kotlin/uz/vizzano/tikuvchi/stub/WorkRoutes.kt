/*
 * Registers the same two read routes and two write routes under both api/tailor and
 * api/universalTailor, and each answers from the in-memory tables as they are at the time of the
 * request. The signed-in user's employee_id selects the logs. Reads take the date from the date
 * query parameter, or today when it is missing or blank, while a new log is always dated now.
 * Earnings are recomputed from each log's quantity and the tarification's current summa rather
 * than read from the stored amount_earned.
 */
package uz.vizzano.tikuvchi.stub

import java.time.LocalDate
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter
import kotlinx.serialization.json.JsonObject

/**
 * Today's orders and work logs (the app's data/work). Tables: orders (with an embedded model),
 * order_sizes, order_submodels, tarification_categories, tarifications (summa per piece),
 * order_employees (which employee works on which order) and tarification_logs (employee_id,
 * tarification_id, date, quantity, amount_earned, created_at, time_id). Earnings are always
 * quantity × the tarification's summa.
 */
fun Routes.workRoutes(server: StubServer) {
    val db = server.db

    fun employeeId(call: Call): Int? = db.find("users", call.userId)?.int("employee_id")
    fun day(call: Call): String = call.query["date"]?.takeIf { it.isNotBlank() } ?: LocalDate.now().toString()
    fun summa(tarificationId: Int?): Double = db.find("tarifications", tarificationId)?.double("summa") ?: 0.0

    /** The tarifications of an order, through its submodels and categories. */
    fun tarificationsOf(orderId: Int): List<JsonObject> {
        val submodels = db.table("order_submodels").filter { it.int("order_id") == orderId }.map { it.int("id") }
        val categories = db.table("tarification_categories").filter { it.int("order_submodel_id") in submodels }
            .map { it.int("id") }
        return db.table("tarifications").filter { it.int("category_id") in categories }
    }

    /** The employee's logs of [date] on [tarificationIds]. */
    fun logsOf(employeeId: Int?, date: String, tarificationIds: Collection<Int?>): List<JsonObject> =
        db.table("tarification_logs").filter {
            it.int("employee_id") == employeeId && it.str("date") == date && it.int("tarification_id") in tarificationIds
        }

    fun earned(logs: List<JsonObject>): Double =
        logs.sumOf { (it.int("quantity") ?: 0) * summa(it.int("tarification_id")) }

    fun sizesTotal(orderId: Int): Int =
        db.table("order_sizes").filter { it.int("order_id") == orderId }.sumOf { it.int("quantity") ?: 0 }

    for (role in listOf("tailor", "universalTailor")) {
        get("api/$role/starter") { call ->
            val employeeId = employeeId(call)
            val date = day(call)
            val orderIds = db.table("order_employees").filter { it.int("employee_id") == employeeId }
                .mapNotNull { it.int("order_id") }.distinct()
            val orders = orderIds.mapNotNull { db.find("orders", it) }.map { order ->
                val id = order.int("id")!!
                val logs = logsOf(employeeId, date, tarificationsOf(id).map { it.int("id") })
                val submodel = db.table("order_submodels").firstOrNull { it.int("order_id") == id }
                obj(
                    "order_id" to id,
                    "order_name" to order.str("name"),
                    "order_status" to order.str("status"),
                    "order_quantity" to order.int("quantity"),
                    "order_model" to order.obj("model"),
                    "order_submodel" to submodel?.let { obj("id" to it.int("submodel_id"), "name" to it.str("name")) },
                    "today_earned" to earned(logs),
                    "today_quantity" to logs.sumOf { it.int("quantity") ?: 0 },
                    "order_sizes_total_quantity" to sizesTotal(id),
                    "order_sizes" to db.table("order_sizes").filter { it.int("order_id") == id }.map {
                        obj("id" to it.int("id"), "size_name" to it.str("size_name"),
                            "color_name" to it.str("color_name"), "quantity" to it.int("quantity"))
                    },
                )
            }
            // The day's summary covers every log of the employee that day, on any order.
            val dayLogs = db.table("tarification_logs").filter { it.int("employee_id") == employeeId && it.str("date") == date }
            json(
                obj(
                    "date" to date,
                    "employee_id" to employeeId,
                    "summary" to obj(
                        "total_earned_today" to earned(dayLogs),
                        "total_quantity_today" to dayLogs.sumOf { it.int("quantity") ?: 0 },
                        "orders_count" to orders.size,
                    ),
                    "data" to orders,
                ),
            )
        }

        get("api/$role/orders/{order}") { call ->
            val order = db.find("orders", call.params[0].toIntOrNull()) ?: return@get error(404, "Buyurtma topilmadi")
            val id = order.int("id")!!
            val employeeId = employeeId(call)
            val date = day(call)
            val allLogs = db.table("tarification_logs")
            val submodels = db.table("order_submodels").filter { it.int("order_id") == id }.map { sub ->
                val categories = db.table("tarification_categories").filter { it.int("order_submodel_id") == sub.int("id") }
                    .map { category ->
                        val tarifications = db.table("tarifications").filter { it.int("category_id") == category.int("id") }
                            .map { tar ->
                                val logs = allLogs.filter { it.int("tarification_id") == tar.int("id") }
                                val mine = logs.filter { it.int("employee_id") == employeeId && it.str("date") == date }
                                tar.with(
                                    "today_quantity" to mine.sumOf { it.int("quantity") ?: 0 },
                                    "today_earned" to earned(mine),
                                    "tarification_logs" to logs,
                                )
                            }
                        obj("id" to category.int("id"), "name" to category.str("name"),
                            "region" to category.str("region"), "tarifications" to tarifications)
                    }
                obj("id" to sub.int("id"), "submodel_id" to sub.int("submodel_id"), "name" to sub.str("name"),
                    "tarification_categories" to categories)
            }
            val todayLogs = logsOf(employeeId, date, tarificationsOf(id).map { it.int("id") })
            json(
                obj(
                    "date" to date,
                    "employee_id" to employeeId,
                    "data" to obj(
                        "order_id" to id,
                        "order_name" to order.str("name"),
                        "order_status" to order.str("status"),
                        "order_quantity" to order.int("quantity"),
                        "order_model" to order.obj("model"),
                        "today_earned" to earned(todayLogs),
                        "today_quantity" to todayLogs.sumOf { it.int("quantity") ?: 0 },
                        "order_sizes_total_quantity" to sizesTotal(id),
                        "submodels" to submodels,
                    ),
                ),
            )
        }

        post("api/$role/tarification-logs") { call ->
            val body = call.json()
            val quantity = body.int("quantity") ?: 0
            if (quantity <= 0) return@post validation(mapOf("quantity" to listOf("Miqdor 0 dan katta bo'lishi kerak")))
            val tarification = db.find("tarifications", body.int("tarification_id"))
                ?: return@post error(404, "Tarifikatsiya topilmadi")
            val now = LocalDateTime.now()
            val log = db.insert(
                "tarification_logs",
                obj(
                    "employee_id" to employeeId(call),
                    "tarification_id" to tarification.int("id"),
                    "date" to now.toLocalDate().toString(),
                    "quantity" to quantity,
                    "amount_earned" to quantity * (tarification.double("summa") ?: 0.0),
                    "created_at" to now.format(CreatedAtFormat),
                    "time_id" to body.int("time_id"),
                ),
            )
            json(log, 201)
        }

        put("api/$role/tarification-logs/{log}") { call ->
            val log = db.find("tarification_logs", call.params[0].toIntOrNull())
                ?: return@put error(404, "Yozuv topilmadi")
            val quantity = call.json().int("quantity") ?: 0
            if (quantity <= 0) return@put validation(mapOf("quantity" to listOf("Miqdor 0 dan katta bo'lishi kerak")))
            if (log.int("employee_id") != employeeId(call)) return@put error(422, "Bu yozuv sizniki emas")
            val updated = db.update("tarification_logs", log.int("id")!!) {
                it.with("quantity" to quantity, "amount_earned" to quantity * summa(it.int("tarification_id")))
            }
            json(updated!!)
        }
    }
}

private val CreatedAtFormat = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")
