package uz.vizzano.tikuvchi.data.work.remote

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query
import uz.vizzano.tikuvchi.data.work.model.OrderDetailResponse
import uz.vizzano.tikuvchi.data.work.model.StarterResponse
import uz.vizzano.tikuvchi.data.work.model.StoreTarificationLogRequest
import uz.vizzano.tikuvchi.data.work.model.UpdateTarificationLogRequest

/**
 * Ish API'si. [role] — faol rolning URL segmenti (`tailor` yoki `universalTailor`); null [date]
 * so'rovga qo'shilmaydi va server bugungi kunni oladi.
 */
interface WorkApi {
    /** Ishchiga biriktirilgan buyurtmalar va kunlik jami. */
    @GET("{role}/starter")
    suspend fun starter(
        @Path("role") role: String,
        @Query("date") date: String? = null,
    ): Response<StarterResponse>

    /** Buyurtma: submodel → kategoriya → tarifikatsiya, yozuvlari bilan. */
    @GET("{role}/orders/{orderId}")
    suspend fun orderDetail(
        @Path("role") role: String,
        @Path("orderId") orderId: Int,
        @Query("date") date: String? = null,
    ): Response<OrderDetailResponse>

    /** Yangi yozuv qo'shadi. */
    @POST("{role}/tarification-logs")
    suspend fun storeLog(
        @Path("role") role: String,
        @Body request: StoreTarificationLogRequest,
    ): Response<Unit>

    /** Yozuvdagi miqdorni o'zgartiradi. */
    @PUT("{role}/tarification-logs/{logId}")
    suspend fun updateLog(
        @Path("role") role: String,
        @Path("logId") logId: Int,
        @Body request: UpdateTarificationLogRequest,
    ): Response<Unit>
}
