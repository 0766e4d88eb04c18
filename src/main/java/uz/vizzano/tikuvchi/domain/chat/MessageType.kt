/*
 * Chat message kinds, each paired with the string the API uses for it.
 */
package uz.vizzano.tikuvchi.domain.chat

enum class MessageType(val api: String) {
    Text("text"),
    Image("image"),
    Voice("voice"),
    System("system");

    companion object {
        /**
         * Null or unmatched values fall back to Text.
         */
        fun fromApi(value: String?): MessageType = entries.firstOrNull { it.api == value } ?: Text
    }
}
