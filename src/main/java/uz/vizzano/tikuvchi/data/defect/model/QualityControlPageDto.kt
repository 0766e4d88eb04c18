package uz.vizzano.tikuvchi.data.defect.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** The defect list is a paginated envelope: current_page / data / last_page / total. */
@Serializable
data class QualityControlPageDto(
    @SerialName("current_page") val currentPage: Int,
    val data: List<DefectDto> = emptyList(),
    @SerialName("last_page") val lastPage: Int = 1,
    val total: Int = 0,
)
