/*
 * Serializable submodel record whose snake_case JSON keys map onto camelCase properties, including
 * its nested tarification categories.
 */
package uz.vizzano.tikuvchi.data.work.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Only id is required in the JSON; a missing tarification_categories key decodes to an empty list.
 */
@Serializable
data class SubmodelDto(
    val id: Int,
    @SerialName("submodel_id") val submodelId: Int? = null,
    val name: String? = null,
    @SerialName("tarification_categories") val categories: List<TarificationCategoryDto> = emptyList(),
)
