/*
 * Serializable group with an optional id and name; missing keys decode as null.
 */
package uz.vizzano.tikuvchi.data.auth.model

import kotlinx.serialization.Serializable

@Serializable
data class GroupDto(
    val id: Int? = null,
    val name: String? = null,
)
