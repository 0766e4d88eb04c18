package uz.vizzano.tikuvchi.core.update

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** Yangilanish serveridagi eng yangi build. */
@Serializable
data class UpdateInfo(
    @SerialName("version_code") val versionCode: Long,
    @SerialName("version_name") val versionName: String,
    val changelog: String = "",
    @SerialName("apk_url") val apkUrl: String,
)

/** Yangilanish holati: yangi build yuklab olinib, o'rnatishga tayyor bo'lsa [Ready]. */
sealed interface UpdateState {
    data object Idle : UpdateState

    data class Ready(val info: UpdateInfo) : UpdateState
}
