package uz.vizzano.tikuvchi.data.defect.model

import kotlinx.serialization.Serializable

/** Reference to an order by id and name. */
@Serializable
data class OrderRefDto(
    val id: Int? = null,
    val name: String? = null,
)
