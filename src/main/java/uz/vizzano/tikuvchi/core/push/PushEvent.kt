package uz.vizzano.tikuvchi.core.push

/** Ilova ochiq turganda kelgan push: turi va xabarning barcha ma'lumotlari. */
data class PushEvent(val type: PushType, val data: Map<String, String> = emptyMap())
