package uz.vizzano.tikuvchi.data.auth.remote

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import uz.vizzano.tikuvchi.data.auth.model.LoginRequest
import uz.vizzano.tikuvchi.data.auth.model.LoginResponse
import uz.vizzano.tikuvchi.data.auth.model.UserDto

/**
 * Every call returns Response, so non-2xx statuses arrive as values rather than exceptions.
 */
interface AuthApi {

    @POST("login")
    suspend fun login(@Body body: LoginRequest): Response<LoginResponse>

    /** The user that the current Bearer token belongs to. */
    @GET("me")
    suspend fun me(): Response<UserDto>

    @POST("logout")
    suspend fun logout(): Response<Unit>
}
