package uz.vizzano.tikuvchi.data.defect.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** One penalty line: the named employee, the amount and its type (`penalty` / `paid`). */
@Serializable
data class DefectPenaltyDto(
    @SerialName("employee_name") val employeeName: String? = null,
    val amount: Double = 0.0,
    val type: String? = null,
)
