/*
 * Hosts the chat tab: the list from ChatListViewModel, the new-chat and complaint sheets, the
 * story rail, an open conversation, and the story viewer with its viewers sheet, all stacked in
 * one Box. Which conversation is open lives only in local Compose state (openChat), not in the
 * view model; picking a chat or a contact sets it, and going back clears it and refreshes the
 * list. Story state comes from a StoryViewModel that both the rail slot and the viewer below
 * obtain through hiltViewModel(). The open conversation and the open story viewer each report to
 * onConversationOpenChange through their own DisposableEffect.
 */
package uz.vizzano.tikuvchi.feature.chat

import android.net.Uri
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.hilt.lifecycle.viewmodel.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import uz.vizzano.tikuvchi.core.ui.components.AppPullToRefresh
import uz.vizzano.tikuvchi.domain.auth.AuthUser
import uz.vizzano.tikuvchi.domain.chat.ChatKind
import uz.vizzano.tikuvchi.feature.story.StoryCaptionDialog
import uz.vizzano.tikuvchi.feature.story.StoryRail
import uz.vizzano.tikuvchi.feature.story.StoryViewModel
import uz.vizzano.tikuvchi.feature.story.StoryViewerScreen
import uz.vizzano.tikuvchi.feature.story.StoryViewersSheet
import uz.vizzano.tikuvchi.ui.theme.Palette

/**
 * Chat tab — DI (ViewModel) + suhbatlar ro'yxati, yangi suhbat va anonim murojaat sheet'lari,
 * story rail va ochiq suhbat ([ChatDetailScreen]).
 *
 * While a conversation is open, [onConversationOpenChange] reports true, which hides the bottom
 * bar; leaving composition reports false ([ConversationOpenChangeDisposable]).
 */
@Composable
fun ChatRoute(
    user: AuthUser,
    onConversationOpenChange: (Boolean) -> Unit,
    modifier: Modifier = Modifier,
    model: ChatListViewModel = hiltViewModel(),
) {
    // Collected with the lifecycle, so the list and both sheets recompose from this single state
    // value.
    val state by model.state.collectAsStateWithLifecycle()
    // Ochiq suhbat; null bo'lsa ro'yxat ko'rinadi.
    var openChat by remember { mutableStateOf<OpenChat?>(null) }
    // Used as the effect key below, so moving from one open chat straight to another keeps the key
    // true and does not run the effect again.
    val conversationOpen = openChat != null

    // When the key flips, the old effect is disposed before the new one runs; for example, false
    // to true first reports false from the old disposable, then reports true here.
    DisposableEffect(conversationOpen) {
        onConversationOpenChange(conversationOpen)
        ConversationOpenChangeDisposable(onConversationOpenChange)
    }

    // Closing a conversation reloads the list, so the unread count it cleared is gone.
    val closeChat = {
        openChat = null
        model.onRefresh()
    }
    // A personal chat with a contact is opened by the other user's id: the conversation opens it,
    // creating it when there is none.
    val openPersonal = { userId: Int?, name: String, avatarUrl: String? ->
        if (userId != null) {
            // The new-chat sheet is dismissed first, so it is not left open under the
            // conversation; a null userId opens nothing at all.
            model.onNewChatDismiss()
            openChat = OpenChat(chatId = null, otherUserId = userId, title = name, avatarUrl = avatarUrl, kind = ChatKind.Personal)
        }
    }

    // Children are drawn in order, each above the previous: list, sheets, open conversation, story
    // viewer, viewers sheet. As a result, an open story covers an open conversation.
    Box(modifier.fillMaxSize()) {
        // Only the list is wrapped, so pulling to refresh works only while the list is visible.
        AppPullToRefresh(
            state.isRefreshing,
            model::onRefresh,
        ) {
            // A chat picked from the list opens by its own id, unlike the contact path, which
            // passes a null chatId.
            ChatListScreen(
                state = state,
                onSectionSelect = model::onSectionSelect,
                onToggleSearch = model::onToggleSearch,
                onQueryChange = model::onQueryChange,
                onRetry = model::onRetry,
                onChatClick = { chat ->
                    openChat = OpenChat(
                        chatId = chat.id,
                        otherUserId = chat.otherUserId,
                        title = chat.displayName,
                        avatarUrl = chat.imageUrl,
                        kind = chat.kind,
                    )
                },
                onNewChatOpen = model::onNewChatOpen,
                onNewComplaintOpen = model::onNewComplaintOpen,
                storyRail = { progress ->
                    // --- STORY: rail (StoryViewModel) ---
                    // The same StoryViewModel as the viewer's below: one per ViewModelStoreOwner.
                    val storyModel: StoryViewModel = hiltViewModel()
                    val stories by storyModel.state.collectAsStateWithLifecycle()
                    // Tanlangan rasm yoki video izoh so'ralgach yuklanadi.
                    var picked by remember { mutableStateOf<Uri?>(null) }
                    val pickMedia = rememberLauncherForActivityResult(ActivityResultContracts.PickVisualMedia()) { uri ->
                        picked = uri
                    }
                    picked?.let { uri ->
                        StoryCaptionDialog(
                            onPost = { caption ->
                                picked = null
                                storyModel.onAdd(uri, caption)
                            },
                            onDismiss = { picked = null },
                        )
                    }
                    StoryRail(
                        groups = stories.groups,
                        progress = progress,
                        onGroupClick = storyModel::onGroupOpen,
                        onAddClick = {
                            pickMedia.launch(PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageAndVideo))
                        },
                        isUploading = stories.isUploading,
                    )
                },
            )
        }

        // Both a contact row and the message action in a contact's profile go through
        // openPersonal, so they open the same kind of chat.
        NewChatSheet(
            state = state.newChat,
            onQueryChange = model::onContactQueryChange,
            onContactSelect = { contact -> openPersonal(contact.userId, contact.name, contact.avatarUrl) },
            onContactProfile = model::onContactProfileOpen,
            onProfileDismiss = model::onContactProfileDismiss,
            onProfileMessage = { profile -> openPersonal(profile.userId, profile.name, profile.avatarUrl) },
            onDismiss = model::onNewChatDismiss,
        )

        // The sheet is driven only by state.newComplaint; sending and dismissing are handled in
        // the view model.
        NewComplaintSheet(
            state = state.newComplaint,
            onTextChange = model::onComplaintTextChange,
            onSend = model::onComplaintSend,
            onDismiss = model::onNewComplaintDismiss,
        )

        // The opaque background hides the list behind it, and its back action runs closeChat,
        // which also reloads the list.
        openChat?.let { chat ->
            Box(Modifier.fillMaxSize().background(Palette.surfaceApp)) {
                // Each chat gets its own view model. chat.chatId is null for a personal chat opened from a
                // contact: it is opened by chat.otherUserId (ChatRepository.openPersonalChat).
                ChatDetailRoute(chat, onBack = closeChat)
            }
        }

        // --- STORY: viewer and viewers sheet ---
        val storyModel: StoryViewModel = hiltViewModel()
        val stories by storyModel.state.collectAsStateWithLifecycle()
        // This is recomputed from groups on every read, so the viewer closes by itself when its
        // group disappears from the list.
        val storyGroup = stories.viewerGroup
        // The open viewer hides the bottom bar, as an open conversation does.
        val storyOpen = storyGroup != null
        // Unlike the conversation effect, this one reports only while the viewer is open: true
        // when it opens and false when that effect is disposed. A viewer that was never open
        // reports nothing.
        DisposableEffect(storyOpen) {
            if (storyOpen) onConversationOpenChange(true)
            onDispose { if (storyOpen) onConversationOpenChange(false) }
        }
        // startIndex is always 0, so every group opens at its first story.
        storyGroup?.let { group ->
            StoryViewerScreen(
                group = group,
                startIndex = 0,
                isMine = group.isMine,
                onClose = storyModel::onViewerClose,
                onStoryShown = storyModel::onStoryShown,
                onReact = storyModel::onReact,
                onReactionRemove = storyModel::onReactionRemove,
                onDelete = storyModel::onDelete,
                onViewersClick = storyModel::onViewersOpen,
                onReply = storyModel::onReply,
                isReplySending = stories.isReplySending,
                replySent = stories.replySent,
                onReplySentShown = storyModel::onReplySentShown,
                overlayOpen = stories.viewers != null,
            )
        }
        // It is drawn after the viewer so that it appears on top; whether it shows depends on
        // stories.viewers, which is also what sets the viewer's overlayOpen.
        StoryViewersSheet(
            viewers = stories.viewers,
            isLoading = stories.viewersLoading,
            error = stories.viewersError,
            onDismiss = storyModel::onViewersClose,
        )
    }
}
