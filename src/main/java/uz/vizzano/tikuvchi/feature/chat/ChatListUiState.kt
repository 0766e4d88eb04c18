package uz.vizzano.tikuvchi.feature.chat

import uz.vizzano.tikuvchi.domain.chat.ChatSummary

/**
 * Chat tab state. Defaults start loading the personal section with search closed.
 */
data class ChatListUiState(
    val isLoading: Boolean = true,
    val isRefreshing: Boolean = false,
    val error: String? = null,
    val section: ChatSection = ChatSection.Personal,
    val chats: List<ChatSummary> = emptyList(),
    val isSearchOpen: Boolean = false,
    val query: String = "",
    val newChat: NewChatUiState = NewChatUiState(),
    val newComplaint: NewComplaintUiState = NewComplaintUiState(),
)
