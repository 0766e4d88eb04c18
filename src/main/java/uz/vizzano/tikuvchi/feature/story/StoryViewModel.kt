/*
 * Holds the story rail and everything the story viewer does: opening a group, reacting, deleting,
 * replying and listing who viewed a story. Each action updates the shared StoryUiState flow,
 * either directly or when its repository call returns. The open viewer is tracked only by the
 * author's employee id, and the state derives its group from the current list, so replaceStory and
 * the reloads show up in the viewer straight away. Replies go through the chat repository:
 * profile, then personal chat, then message.
 */
package uz.vizzano.tikuvchi.feature.story

import android.net.Uri
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import uz.vizzano.tikuvchi.data.chat.ChatRepository
import uz.vizzano.tikuvchi.data.story.StoryRepository
import uz.vizzano.tikuvchi.domain.chat.ChatResult
import uz.vizzano.tikuvchi.domain.story.Story
import uz.vizzano.tikuvchi.domain.story.StoryGroup
import uz.vizzano.tikuvchi.domain.work.userMessage

@HiltViewModel
class StoryViewModel @Inject constructor(
    private val repository: StoryRepository,
    private val chatRepository: ChatRepository,
) : ViewModel() {

    /**
     * One flow backs all UI state, and every change goes through update, so concurrent coroutines
     * do not overwrite each other's fields.
     */
    private val _state = MutableStateFlow(StoryUiState())
    val state: StateFlow<StoryUiState> = _state.asStateFlow()

    /**
     * The rail starts loading as soon as the view model is created.
     */
    init {
        load()
    }

    /** Loads the rail; a failure keeps what is shown. */
    private fun load() {
        viewModelScope.launch {
            val result = repository.stories()
            // Only a success replaces the groups; a failure leaves the current rail unchanged and
            // sets no error.
            if (result is ChatResult.Success) _state.update { it.copy(groups = result.data) }
        }
    }

    fun onGroupOpen(group: StoryGroup) {
        _state.update { it.copy(viewerEmployeeId = group.employeeId) }
    }

    /** Closing reloads the rail, so seen groups lose their ring and move back. */
    fun onViewerClose() {
        // Clearing viewers together with the viewer also closes the viewers sheet, and clearing
        // replySent drops any pending sent notice.
        _state.update { it.copy(viewerEmployeeId = null, viewers = null, replySent = false) }
        load()
    }

    /** Rasm yoki videoni joylaydi; tugagach mening guruhim rail'da paydo bo'ladi. */
    fun onAdd(media: Uri, caption: String? = null) {
        // A second add is ignored while an upload runs. The flag is read and set outside the
        // coroutine, on the caller's thread.
        if (_state.value.isUploading) return
        _state.update { it.copy(isUploading = true) }
        viewModelScope.launch {
            // The create result is not checked, so the flag is cleared and the rail reloaded
            // whether or not the upload worked.
            repository.create(media, caption)
            _state.update { it.copy(isUploading = false) }
            load()
        }
    }

    /** The server records the view; the story comes back with its counts. */
    fun onStoryShown(story: Story) {
        viewModelScope.launch {
            // On success, the returned story replaces the one with the same id in every group,
            // which updates the counts in the open viewer.
            val result = repository.view(story.id)
            if (result is ChatResult.Success) replaceStory(result.data)
        }
    }

    /** Deleting closes the viewer, whose index may point past the shorter group. */
    fun onDelete(story: Story) {
        viewModelScope.launch {
            if (repository.delete(story.id) is ChatResult.Success) {
                // The deleted id is removed from every group, and any group left empty is dropped
                // from the rail.
                _state.update { current ->
                    current.copy(
                        viewerEmployeeId = null,
                        groups = current.groups
                            .map { g -> g.copy(stories = g.stories.filter { it.id != story.id }) }
                            .filter { it.stories.isNotEmpty() },
                    )
                }
            }
        }
    }

    fun onReact(story: Story, emoji: String) {
        viewModelScope.launch {
            val result = repository.react(story.id, emoji)
            if (result is ChatResult.Success) {
                // The reaction is taken from the returned list's entry marked mine. If no entry is
                // marked, the reaction is cleared.
                replaceStory(story.copy(myReaction = result.data.firstOrNull { it.mine }?.emoji))
            }
        }
    }

    fun onReactionRemove(story: Story) {
        viewModelScope.launch {
            if (repository.removeReaction(story.id) is ChatResult.Success) replaceStory(story.copy(myReaction = null))
        }
    }

    /**
     * Javob muallif bilan shaxsiy suhbatga story havolasi bilan yoziladi: muallifning user id'si
     * profilidan olinadi, suhbat bo'lmasa yaratiladi.
     */
    fun onReply(story: Story, text: String) {
        // Without an open viewer there is no author to reply to, so the call does nothing.
        val employeeId = _state.value.viewerEmployeeId ?: return
        if (text.isBlank() || _state.value.isReplySending) return
        _state.update { it.copy(isReplySending = true) }
        viewModelScope.launch {
            val profile = chatRepository.contactProfile(employeeId)
            val userId = (profile as? ChatResult.Success)?.data?.userId
            // A missing user id, or a failed profile fetch, leaves chat null, so nothing is sent
            // and replySent becomes false.
            val chat = userId?.let { chatRepository.openPersonalChat(it) }
            val sent = if (chat is ChatResult.Success) {
                // The text is trimmed before sending and carries the story id, so the message
                // links back to the story.
                chatRepository.sendMessage(chatId = chat.data.id, text = text.trim(), storyId = story.id) is ChatResult.Success
            } else {
                false
            }
            // replySent stays true until onReplySentShown clears it, so the UI can show its notice
            // once.
            _state.update { it.copy(isReplySending = false, replySent = sent) }
        }
    }

    fun onReplySentShown() {
        _state.update { it.copy(replySent = false) }
    }

    fun onViewersOpen(story: Story) {
        // An empty list rather than null opens the sheet at once with a spinner.
        _state.update { it.copy(viewers = emptyList(), viewersLoading = true, viewersError = null) }
        viewModelScope.launch {
            when (val result = repository.viewers(story.id)) {
                is ChatResult.Success -> _state.update { it.copy(viewers = result.data, viewersLoading = false) }
                is ChatResult.Failure -> _state.update {
                    // On failure the list stays empty rather than null, so the sheet stays open
                    // and shows the error.
                    it.copy(viewersLoading = false, viewersError = result.error.userMessage)
                }
            }
        }
    }

    fun onViewersClose() {
        _state.update { it.copy(viewers = null, viewersLoading = false, viewersError = null) }
    }

    /**
     * Swaps in the story whose id matches, across all groups. If nothing matches, the groups keep
     * their contents.
     */
    private fun replaceStory(story: Story) {
        _state.update { current ->
            current.copy(
                groups = current.groups.map { g ->
                    g.copy(stories = g.stories.map { if (it.id == story.id) story else it })
                },
            )
        }
    }
}
