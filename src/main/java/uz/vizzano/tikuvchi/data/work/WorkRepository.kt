package uz.vizzano.tikuvchi.data.work

import kotlinx.serialization.json.Json
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import retrofit2.Response
import uz.vizzano.tikuvchi.data.work.model.OrderDetailResponse
import uz.vizzano.tikuvchi.data.work.model.StarterOrderDto
import uz.vizzano.tikuvchi.data.work.model.StarterResponse
import uz.vizzano.tikuvchi.domain.work.DailyWork
import uz.vizzano.tikuvchi.domain.work.OrderDetail
import uz.vizzano.tikuvchi.domain.work.OrderDetailResult
import uz.vizzano.tikuvchi.domain.work.OrderStatus
import uz.vizzano.tikuvchi.domain.work.WorkError
import uz.vizzano.tikuvchi.domain.work.WorkItem
import uz.vizzano.tikuvchi.domain.work.WorkLog
import uz.vizzano.tikuvchi.domain.work.WorkOrder
import uz.vizzano.tikuvchi.domain.work.WorkResult
import uz.vizzano.tikuvchi.domain.work.WriteResult

/** Ishlab chiqarish ishi. */
interface WorkRepository {
    /** Kunlik ish ma'lumotlari. */
    suspend fun dailyWork(date: String? = null): WorkResult

    /** Bitta tarification uchun yozuv qo'shish. */
    suspend fun addLog(tarificationId: Int, quantity: Int): WriteResult

    /** Mavjud yozuvdagi miqdorni tahrirlash. */
    suspend fun updateLog(logId: Int, quantity: Int): WriteResult

    /** Bitta buyurtma bo'yicha ma'lumot. */
    suspend fun orderDetail(orderId: Int, date: String? = null): OrderDetailResult
}

/**
 * Maps a failed Retrofit [Response] to a domain [WorkError].
 *
 * For 422 and 500 responses the `message` from the JSON error body (or short
 * plain text) is passed along as the rejection reason.
 */
fun Response<*>.toWorkError(json: Json): WorkError {
    // The error body can be read only once, so it is read here before branching, even for codes
    // that ignore it.
    val body = errorBody()?.string()
    return when (code()) {
        401, 403 -> WorkError.Unauthorized
        404 -> WorkError.NotFound
        // A 500 is treated as a rejection with the server's message rather than as a Server error.
        // Only 501–599 map to Server.
        422, 500 -> WorkError.Rejected(extractMessage(body, json))
        in 501..599 -> WorkError.Server(code())
        else -> WorkError.Unknown("HTTP ${code()}")
    }
}

// Longer plain-text bodies are not shown as a server message.
private const val MaxServerMessageLength = 300

private fun extractMessage(body: String?, json: Json): String? {
    val raw = body?.trim()
    if (raw.isNullOrBlank()) return null

    // Parsing fails quietly: bodies that are invalid JSON, not an object, or have a non-primitive
    // "message" give null here.
    val fromJson = runCatching { json.parseToJsonElement(raw).jsonObject["message"]?.jsonPrimitive?.content }.getOrNull()
    // A missing or blank message falls through to the plain-text rule below, even when the body
    // was JSON.
    if (!fromJson.isNullOrBlank()) return fromJson

    // Not JSON (e.g. an HTML error page). Show short plain text as-is; anything
    // that looks like markup or is too long yields no message.
    return raw.takeIf { !it.startsWith("<") && it.length <= MaxServerMessageLength }
}

internal fun StarterResponse.toDomain(): DailyWork = DailyWork(
    date = date,
    totalEarnedToday = summary.totalEarnedToday,
    totalQuantityToday = summary.totalQuantityToday,
    orders = data.map { it.toDomain() },
)

/**
 * A null or blank name becomes "Buyurtma #<id>", e.g. orderId 42 gives "Buyurtma #42".
 */
internal fun StarterOrderDto.toDomain(): WorkOrder = WorkOrder(
    orderId = orderId,
    name = orderName?.takeIf { it.isNotBlank() } ?: "Buyurtma #$orderId",
    submodelName = orderSubmodel?.name?.takeIf { it.isNotBlank() },
    // Fall back to the order-level quantity when the size total is not positive.
    quantity = orderSizesTotalQuantity.takeIf { it > 0 } ?: orderQuantity,
    status = OrderStatus.fromCode(orderStatus),
    statusRawCode = orderStatus,
    todayEarned = todayEarned,
    todayQuantity = todayQuantity,
)

/**
 * Returns null when the response has no data, so callers must handle a missing order.
 */
internal fun OrderDetailResponse.toDomain(): OrderDetail? {
    val data = data ?: return null
    // When employeeId is null, every item ends up with an empty log list.
    val myId = employeeId

    val items = data.submodels.flatMap { sub ->
        sub.categories.flatMap { category ->
            category.tarifications.map { tar ->
                WorkItem(
                    tarificationId = tar.id,
                    name = tar.name.orEmpty(),
                    code = tar.code?.takeIf { it.isNotBlank() },
                    categoryName = category.name?.takeIf { it.isNotBlank() },
                    submodelName = sub.name?.takeIf { it.isNotBlank() },
                    unitPrice = tar.summa,
                    todayQuantity = tar.todayQuantity,
                    todayEarned = tar.todayEarned,
                    // Only the entries of the response's employee.
                    ownLogs = tar.logs
                        .filter { log -> myId != null && log.employeeId == myId }
                        .mapNotNull { log ->
                            val date = log.date ?: return@mapNotNull null
                            // Logs without a date are dropped, not given a default.
                            WorkLog(
                                id = log.id,
                                date = date,
                                quantity = log.quantity,
                                amountEarned = log.amountEarned,
                                createdAt = log.createdAt,
                            )
                        },
                )
            }
        }
    }

    // Uses the same name and quantity fallbacks as the starter mapping, but takes the model from
    // orderModel.
    return OrderDetail(
        orderId = data.orderId,
        orderName = data.orderName?.takeIf { it.isNotBlank() } ?: "Buyurtma #${data.orderId}",
        modelName = data.orderModel?.name?.takeIf { it.isNotBlank() },
        quantity = data.orderSizesTotalQuantity.takeIf { it > 0 } ?: data.orderQuantity,
        status = OrderStatus.fromCode(data.orderStatus),
        statusRawCode = data.orderStatus,
        todayEarned = data.todayEarned,
        items = items,
    )
}
