/*
 * Serializable request body that logs a quantity against a tarification id; time_id defaults to
 * null when not given.
 */
package uz.vizzano.tikuvchi.data.work.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class StoreTarificationLogRequest(
    @SerialName("tarification_id") val tarificationId: Int,
    val quantity: Int,
    @SerialName("time_id") val timeId: Int? = null,
)
