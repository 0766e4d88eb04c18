package uz.vizzano.tikuvchi.stub

import java.time.LocalDate
import kotlinx.serialization.json.JsonObject

private class DayTotal(val employee: JsonObject, val quantity: Int, val earned: Double)

/**
 * The day's rating, computed from every employee's tarification_logs of that date: quantity is
 * Σ quantity and earnings Σ quantity × the tarification's summa. Sorted by earnings, then
 * quantity, then name; ranks follow that order. Employees without logs that day are left out.
 */
fun Routes.ratingRoutes(server: StubServer) {
    val db = server.db

    get("api/rating") { call ->
        val date = call.query["date"]?.takeIf { it.isNotBlank() } ?: LocalDate.now().toString()
        val rows = db.table("tarification_logs")
            .filter { it.str("date") == date }
            .groupBy { it.int("employee_id") }
            .mapNotNull { (employeeId, logs) ->
                val employee = db.find("employees", employeeId) ?: return@mapNotNull null
                val earned = logs.sumOf {
                    (it.int("quantity") ?: 0) * (db.find("tarifications", it.int("tarification_id"))?.double("summa") ?: 0.0)
                }
                DayTotal(employee, logs.sumOf { it.int("quantity") ?: 0 }, earned)
            }
            .sortedWith(
                compareByDescending<DayTotal> { it.earned }.thenByDescending { it.quantity }.thenBy { it.employee.str("name") },
            )
        json(
            obj(
                "date" to date,
                "data" to rows.mapIndexed { index, row ->
                    obj(
                        "rank" to index + 1,
                        "employee_id" to row.employee.int("id"),
                        "name" to row.employee.str("name"),
                        "avatar_url" to row.employee.str("avatar_url"),
                        "quantity" to row.quantity,
                        "earned" to row.earned,
                    )
                },
            ),
        )
    }
}
