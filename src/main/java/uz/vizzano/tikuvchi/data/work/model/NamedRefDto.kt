/*
 * Serializable reference pairing a required integer id with an optional name.
 */
package uz.vizzano.tikuvchi.data.work.model

import kotlinx.serialization.Serializable

/**
 * A missing name field decodes as null.
 */
@Serializable
data class NamedRefDto(
    val id: Int,
    val name: String? = null,
)
