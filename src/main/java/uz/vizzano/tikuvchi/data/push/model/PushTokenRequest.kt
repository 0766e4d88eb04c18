package uz.vizzano.tikuvchi.data.push.model

import kotlinx.serialization.Serializable

/** Qurilmaning push tokeni. */
@Serializable
data class PushTokenRequest(
    val token: String,
    val platform: String = "android",
)
