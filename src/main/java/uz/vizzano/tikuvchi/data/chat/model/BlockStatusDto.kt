package uz.vizzano.tikuvchi.data.chat.model

import kotlinx.serialization.Serializable

/** Whether the signed-in user blocks the other user. */
@Serializable
data class BlockStatusDto(val blocked: Boolean = false)
