package uz.vizzano.tikuvchi.data.defect.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Only id is required; absent keys decode to null, false or an empty penalty list.
 * Employees come as display names; [createdAt] is "yyyy-MM-dd HH:mm:ss".
 */
@Serializable
data class DefectDto(
    val id: Int,
    val order: OrderRefDto? = null,
    @SerialName("image_url") val imageUrl: String? = null,
    @SerialName("work_type") val workType: String? = null,
    val description: String? = null,
    @SerialName("otk_employee") val otkEmployee: String? = null,
    @SerialName("fixed_by_employee") val fixedByEmployee: String? = null,
    @SerialName("is_fixed") val isFixed: Boolean = false,
    @SerialName("created_at") val createdAt: String? = null,
    val penalties: List<DefectPenaltyDto> = emptyList(),
)
