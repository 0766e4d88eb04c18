package uz.vizzano.tikuvchi.data.profile.remote

import okhttp3.MultipartBody
import retrofit2.Response
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Path
import retrofit2.http.Query
import uz.vizzano.tikuvchi.data.profile.model.ProfileDto
import uz.vizzano.tikuvchi.data.profile.model.ProfilePhotoDto

/**
 * Every photo call answers with the whole gallery, in upload order.
 */
interface ProfileApi {

    /** [date] is any day of the wanted month, as yyyy-MM-dd. */
    @GET("profile")
    suspend fun profile(@Query("date") date: String): Response<ProfileDto>

    @GET("profile/photos")
    suspend fun photos(): Response<List<ProfilePhotoDto>>

    @Multipart
    @POST("profile/photos")
    suspend fun upload(@Part photo: MultipartBody.Part): Response<List<ProfilePhotoDto>>

    @POST("profile/photos/{photo}/primary")
    suspend fun setPrimary(@Path("photo") photoId: Int): Response<List<ProfilePhotoDto>>

    @DELETE("profile/photos/{photo}")
    suspend fun delete(@Path("photo") photoId: Int): Response<List<ProfilePhotoDto>>
}
