package uz.vizzano.tikuvchi.core.push

/** Push xabar turi; server uni ma'lumotlarning `type` maydonida yuboradi. */
enum class PushType(val key: String) {
    QcFail("qc_fail"),
    ChatMessage("chat_message"),
    ChatReaction("chat_reaction"),
    Unknown("unknown");

    companion object {
        /** Noma'lum yoki yo'q qiymat [Unknown] bo'ladi. */
        fun from(value: String?): PushType = entries.firstOrNull { it.key == value } ?: Unknown
    }
}
