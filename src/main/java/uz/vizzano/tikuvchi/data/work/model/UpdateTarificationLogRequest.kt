/*
 * Serializes to a JSON object holding only a required quantity.
 */
package uz.vizzano.tikuvchi.data.work.model

import kotlinx.serialization.Serializable

@Serializable
data class UpdateTarificationLogRequest(
    val quantity: Int,
)
