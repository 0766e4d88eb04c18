package uz.vizzano.tikuvchi.feature.chat

/** New-complaint dialog state. */
data class NewComplaintUiState(
    val isVisible: Boolean = false,
    val text: String = "",
    val isSending: Boolean = false,
    val error: String? = null,
) {
    /**
     * Whitespace-only text cannot be sent, nor can anything while a send is in progress.
     */
    val canSend: Boolean get() = text.isNotBlank() && !isSending

    /** Characters left of the 4096-character limit. */
    val remaining: Int get() = ComplaintMaxLength - text.length
}
