package uz.vizzano.tikuvchi.data.chat.model

import kotlinx.serialization.Serializable

/** Anonim murojaat matni (ko'pi bilan 4096 belgi). */
@Serializable
data class ComplaintRequest(val text: String)
