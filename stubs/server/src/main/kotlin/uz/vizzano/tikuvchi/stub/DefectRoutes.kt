package uz.vizzano.tikuvchi.stub

import java.awt.Color
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import javax.imageio.ImageIO
import kotlinx.serialization.json.JsonObject
import okhttp3.mockwebserver.MockResponse
import okio.Buffer

/** Laravel's page size for the quality-control list. */
private const val DefectsPerPage = 5

/**
 * Quality control (defects). A `defects` row names the employee whose work failed (`employee_id`),
 * the inspector (`otk_employee_id`), the fixer (`fixed_by_employee_id`, null until fixed) and its
 * `penalties` ({employee_id, amount, type}); `has_image` rows are served a photo.
 */
fun Routes.defectRoutes(server: StubServer) {
    val db = server.db

    fun employeeName(id: Int?): String? = db.find("employees", id)?.str("name")

    fun defectJson(row: JsonObject): JsonObject {
        val orderId = row.int("order_id")
        return obj(
            "id" to row.int("id"),
            "order" to obj("id" to orderId, "name" to db.find("orders", orderId)?.str("name")),
            "image_url" to if (row.bool("has_image") == true) "${server.url}api/quality-controls/${row.int("id")}/image" else null,
            "work_type" to row.str("work_type"),
            "description" to row.str("description"),
            "otk_employee" to employeeName(row.int("otk_employee_id")),
            "fixed_by_employee" to employeeName(row.int("fixed_by_employee_id")),
            "is_fixed" to (row.int("fixed_by_employee_id") != null),
            "created_at" to row.str("created_at"),
            "penalties" to row.list("penalties").map { it as JsonObject }.map { p ->
                obj(
                    "employee_name" to employeeName(p.int("employee_id")),
                    "amount" to p.double("amount"),
                    "type" to p.str("type"),
                )
            },
        )
    }

    // The signed-in employee's defects: those of their work and those where a penalty names them.
    get("api/quality-controls") { call ->
        val employeeId = db.find("users", call.userId)?.int("employee_id")
        val mine = db.table("defects")
            .filter { row ->
                row.int("employee_id") == employeeId ||
                    row.list("penalties").any { (it as JsonObject).int("employee_id") == employeeId }
            }
            .sortedByDescending { it.str("created_at") }
        val lastPage = maxOf(1, (mine.size + DefectsPerPage - 1) / DefectsPerPage)
        val page = call.query["page"]?.toIntOrNull()?.coerceAtLeast(1) ?: 1
        json(
            obj(
                "current_page" to page,
                "data" to mine.drop((page - 1) * DefectsPerPage).take(DefectsPerPage).map { defectJson(it) },
                "last_page" to lastPage,
                "per_page" to DefectsPerPage,
                "total" to mine.size,
            ),
        )
    }

    // The defect's photo: a plain picture drawn for the row, since the seed holds no files.
    get("api/quality-controls/{id}/image", auth = false) { call ->
        val row = db.find("defects", call.params[0].toIntOrNull())
            ?.takeIf { it.bool("has_image") == true } ?: return@get error(404, "Topilmadi")
        val image = BufferedImage(640, 480, BufferedImage.TYPE_INT_RGB)
        image.createGraphics().apply {
            color = Color(0xE3E6EC)
            fillRect(0, 0, 640, 480)
            color = Color(0xDC2626)
            fillOval(240, 160, 160, 160)
            dispose()
        }
        val bytes = ByteArrayOutputStream().also { ImageIO.write(image, "png", it) }.toByteArray()
        MockResponse().setHeader("Content-Type", "image/png").setBody(Buffer().write(bytes))
    }
}
