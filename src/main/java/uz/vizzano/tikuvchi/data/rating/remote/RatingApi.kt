/*
 * Retrofit endpoint that returns one day's employee rating.
 */
package uz.vizzano.tikuvchi.data.rating.remote

import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Query
import uz.vizzano.tikuvchi.data.rating.model.RatingResponse

/** Xodimlar reytingi — kun bo'yicha (`yyyy-MM-dd`). */
interface RatingApi {
    /**
     * The date is sent as given, so callers must pass yyyy-MM-dd.
     */
    @GET("rating")
    suspend fun rating(@Query("date") date: String): Response<RatingResponse>
}
