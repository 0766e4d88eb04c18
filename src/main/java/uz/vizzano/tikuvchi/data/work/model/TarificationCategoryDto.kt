/*
 * Serializable category record that groups tarifications under an id, name and region.
 */
package uz.vizzano.tikuvchi.data.work.model

import kotlinx.serialization.Serializable

/**
 * Only id must be present; the other fields take their defaults when absent.
 */
@Serializable
data class TarificationCategoryDto(
    val id: Int,
    val name: String? = null,
    val region: String? = null,
    val tarifications: List<TarificationDto> = emptyList(),
)
