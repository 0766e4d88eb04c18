package uz.vizzano.tikuvchi.data.push.remote

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.POST
import retrofit2.http.Path
import uz.vizzano.tikuvchi.data.push.model.PushTokenRequest

/** Push tokenlar API'si: server pushlarni foydalanuvchining ro'yxatdagi tokenlariga yuboradi. */
interface PushApi {
    /** Tokenni kirgan foydalanuvchiga bog'laydi. */
    @POST("push-tokens")
    suspend fun register(@Body request: PushTokenRequest): Response<Unit>

    /** Tokenni o'chiradi: bu qurilmaga boshqa push kelmaydi. */
    @DELETE("push-tokens/{token}")
    suspend fun unregister(@Path("token") token: String): Response<Unit>
}
