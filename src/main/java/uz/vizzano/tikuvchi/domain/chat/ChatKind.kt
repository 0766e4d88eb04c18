package uz.vizzano.tikuvchi.domain.chat

/**
 * [api] is the chat's type on the wire; an unknown type reads as Personal.
 */
enum class ChatKind(val api: String) {
    Personal("personal"),
    Group("group"),
    Complaint("complaint");

    companion object {
        fun fromApi(value: String?): ChatKind = entries.firstOrNull { it.api == value } ?: Personal
    }
}
