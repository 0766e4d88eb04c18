package uz.vizzano.tikuvchi.feature.chat

import uz.vizzano.tikuvchi.domain.chat.ChatContact
import uz.vizzano.tikuvchi.domain.chat.ContactProfile

/** New-chat dialog state. */
data class NewChatUiState(
    val isVisible: Boolean = false,
    val isLoading: Boolean = false,
    val query: String = "",
    val contacts: List<ChatContact> = emptyList(),
    val error: String? = null,
    val profile: ContactProfile? = null,
)
