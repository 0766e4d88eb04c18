/*
 * Retrofit endpoint that returns one numbered page of quality-control records.
 */
package uz.vizzano.tikuvchi.data.defect.remote

import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Query
import uz.vizzano.tikuvchi.data.defect.model.QualityControlPageDto

/** Sifat nazorati (brak) yozuvlari — sahifalab. */
interface DefectApi {
    /**
     * The caller starts at page 1 and reads last_page from each body.
     */
    @GET("quality-controls")
    suspend fun qualityControls(@Query("page") page: Int): Response<QualityControlPageDto>
}
