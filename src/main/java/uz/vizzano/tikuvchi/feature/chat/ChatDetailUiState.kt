/*
 * Holds one chat conversation's screen state as an immutable value. Its defaults describe an
 * initial load in progress, with no messages and more history assumed available. The getters below
 * compute the send flag, typing text and presence text from the stored fields each time they are
 * read.
 */
package uz.vizzano.tikuvchi.feature.chat

import uz.vizzano.tikuvchi.core.format.formatPersonName
import uz.vizzano.tikuvchi.domain.chat.ChatMessage
import uz.vizzano.tikuvchi.domain.chat.ChatSummary
import uz.vizzano.tikuvchi.domain.chat.ContactProfile
import uz.vizzano.tikuvchi.domain.chat.GroupMember
import uz.vizzano.tikuvchi.domain.chat.ReplyPreview

data class ChatDetailUiState(
    val isLoading: Boolean = true,
    val messages: List<ChatMessage> = emptyList(),
    val draft: String = "",
    val replyTo: ReplyPreview? = null,
    val error: String? = null,
    val sendError: String? = null,
    val isLoadingMore: Boolean = false,
    val hasMore: Boolean = true,
    val actionsFor: ChatMessage? = null,
    val editing: ChatMessage? = null,
    val forwarding: ChatMessage? = null,
    val forwardTargets: List<ChatSummary> = emptyList(),
    val profile: ContactProfile? = null,
    val isProfileLoading: Boolean = false,
    val isProfileBlocked: Boolean = false,
    val isOwnProfile: Boolean = false,
    val typingNames: List<String> = emptyList(),
    val chatDeleted: Boolean = false,
    val isGroup: Boolean = false,
    val isPersonal: Boolean = false,
    val isPartnerOnline: Boolean = false,
    val membersOpen: Boolean = false,
    val members: List<GroupMember> = emptyList(),
    val isMembersLoading: Boolean = false,
    val membersCount: Int = 0,
    val membersQuery: String = "",
    val canSendToChat: Boolean = true,
) {
    /**
     * Depends only on the draft having a non-whitespace character; canSendToChat is not consulted
     * here.
     */
    val canSend: Boolean get() = draft.isNotBlank()
    /** Biri yozayotgani matni; gruppa uchun ism bilan. */
    val typingLabel: String?
        get() = when (typingNames.size) {
            // An empty typing list yields null rather than an empty string.
            0 -> null
            // A single typist is named only in a group chat. Two or more typists give a count
            // instead, for example three names produce "3 kishi yozmoqda...".
            1 -> if (isGroup) "${typingNames.first().formatPersonName()} yozmoqda..." else "yozmoqda..."
            else -> "${typingNames.size} kishi yozmoqda..."
        }
    /** Faqat shaxsiy chatda. */
    val presenceLabel: String?
        get() = if (!isPersonal) null else if (isPartnerOnline) "Onlayn" else "Yaqinda onlayn edi"
}
