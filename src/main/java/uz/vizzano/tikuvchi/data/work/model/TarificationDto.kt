/*
 * Holds one tarification entry decoded from JSON, mapping snake_case keys to today's quantity,
 * earnings and logs.
 */
package uz.vizzano.tikuvchi.data.work.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * All fields but id have defaults, so missing keys still decode, and absent logs become an empty
 * list.
 */
@Serializable
data class TarificationDto(
    val id: Int,
    val name: String? = null,
    val code: String? = null,
    val second: Double = 0.0,
    val summa: Double = 0.0,
    @SerialName("today_quantity") val todayQuantity: Int = 0,
    @SerialName("today_earned") val todayEarned: Double = 0.0,
    @SerialName("tarification_logs") val logs: List<TarificationLogDto> = emptyList(),
)
