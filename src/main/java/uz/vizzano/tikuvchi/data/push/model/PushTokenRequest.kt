package uz.vizzano.tikuvchi.data.push.model

import kotlinx.serialization.EncodeDefault
import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.Serializable

/** Qurilmaning push tokeni. */
@OptIn(ExperimentalSerializationApi::class)
@Serializable
data class PushTokenRequest(
    val token: String,
    @EncodeDefault val platform: String = "android",
)
