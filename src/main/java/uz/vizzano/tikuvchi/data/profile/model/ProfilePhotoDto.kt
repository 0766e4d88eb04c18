/*
 * Decoding model for one gallery photo; a missing is_primary decodes as false.
 */
package uz.vizzano.tikuvchi.data.profile.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class ProfilePhotoDto(
    val id: Int,
    val url: String,
    @SerialName("is_primary") val isPrimary: Boolean = false,
)
