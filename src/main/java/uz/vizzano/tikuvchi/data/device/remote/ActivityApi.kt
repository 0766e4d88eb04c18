package uz.vizzano.tikuvchi.data.device.remote

import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Query
import uz.vizzano.tikuvchi.data.device.model.ActivityResponse

interface ActivityApi {
    /** [date] is any day of the wanted month, as yyyy-MM-dd. */
    @GET("activity")
    suspend fun activity(@Query("date") date: String): Response<ActivityResponse>
}
