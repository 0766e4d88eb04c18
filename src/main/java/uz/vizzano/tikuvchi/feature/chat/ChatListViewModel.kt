/*
 * Keeps the chat tab's state in one StateFlow and changes it in response to user actions and
 * realtime message events. Every chat list read goes through load, and the contact picker's reads
 * go through loadContacts. Each of the two cancels its own previous job, so the result that gets
 * written comes from the request started last. Both read the section and query from state only
 * when the request actually runs, after any debounce. The new-chat and complaint sheets are nested
 * sub-states that are copied in place. A successful complaint switches the section and reloads the
 * list.
 */
package uz.vizzano.tikuvchi.feature.chat

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import uz.vizzano.tikuvchi.core.realtime.RealtimeClient
import uz.vizzano.tikuvchi.data.chat.ChatRepository
import uz.vizzano.tikuvchi.domain.chat.ChatContact
import uz.vizzano.tikuvchi.domain.chat.ChatResult
import uz.vizzano.tikuvchi.domain.chat.ContactProfile
import uz.vizzano.tikuvchi.domain.work.userMessage

/** Qidiruv matni o'zgargach so'rov yuborilguncha kutish. */
private const val SearchDebounceMs = 300L

/** Anonim murojaat matnining eng ko'p uzunligi. */
internal const val ComplaintMaxLength = 4096

@HiltViewModel
class ChatListViewModel @Inject constructor(
    private val repository: ChatRepository,
    private val realtime: RealtimeClient,
) : ViewModel() {

    /**
     * Every change goes through update with copy, so concurrent coroutines never overwrite each
     * other's fields.
     */
    private val _state = MutableStateFlow(ChatListUiState())
    val state: StateFlow<ChatListUiState> = _state.asStateFlow()

    // Only the newest list or contacts request may write its result; older ones are cancelled.
    private var loadJob: Job? = null
    /**
     * onNewChatDismiss also cancels this job, so a late contacts result cannot refill a sheet that
     * has already been reset.
     */
    private var contactsJob: Job? = null

    /**
     * The initial state already has isLoading true, so the first load only clears error before
     * fetching the Personal section with an empty query.
     */
    init {
        load()
        observeRealtime()
    }

    // A new, edited or deleted message in any of my chats reloads the list silently, so its last
    // message and unread count follow.
    private fun observeRealtime() {
        // Collection lasts as long as viewModelScope. Because load cancels the previous job, a
        // burst of events leaves only the last reload running.
        viewModelScope.launch {
            realtime.events
                .filter { it.name.startsWith("message.") }
                .collect { load(showLoading = false) }
        }
    }

    /**
     * load clears isRefreshing when its result arrives, whether it succeeded or failed.
     */
    fun onRefresh() {
        // Pulls made while a refresh is in flight are dropped.
        if (_state.value.isRefreshing) return
        _state.update { it.copy(isRefreshing = true) }
        load(showLoading = false)
    }

    /**
     * Unlike refresh, retry sets isLoading and clears error.
     */
    fun onRetry() = load()

    fun onSectionSelect(section: ChatSection) {
        if (section == _state.value.section) return
        // chats is emptied so the old section's rows never show under the new tab while it loads.
        _state.update { it.copy(section = section, chats = emptyList()) }
        load()
    }

    fun onToggleSearch() {
        val wasOpen = _state.value.isSearchOpen
        val hadQuery = _state.value.query.isNotBlank()
        // Both opening and closing reset the query.
        _state.update { it.copy(isSearchOpen = !wasOpen, query = "") }
        // Closing the search with a query shows the whole list again.
        if (wasOpen && hadQuery) load()
    }

    fun onQueryChange(query: String) {
        _state.update { it.copy(query = query) }
        // Each keystroke restarts the 300 ms wait. For example, "a", "ab" and "abc" typed within
        // 300 ms send one request, for "abc", and the list stays on screen meanwhile.
        load(showLoading = false, debounce = true)
    }

    // --- yangi suhbat ---

    fun onNewChatOpen() {
        // A fresh NewChatUiState drops the previous query, contacts, error and profile.
        _state.update { it.copy(newChat = NewChatUiState(isVisible = true)) }
        // The first contact list is fetched at once, with the empty query.
        loadContacts(debounce = false)
    }

    fun onNewChatDismiss() {
        contactsJob?.cancel()
        _state.update { it.copy(newChat = NewChatUiState()) }
    }

    fun onContactQueryChange(query: String) {
        _state.update { it.copy(newChat = it.newChat.copy(query = query)) }
        loadContacts(debounce = true)
    }

    /**
     * The row's data shows at once; the server's profile replaces it when it arrives. A failed
     * fetch keeps the row's data.
     */
    fun onContactProfileOpen(contact: ChatContact) {
        // Built from the row so the profile card can show before the network answers.
        val profile = ContactProfile(
            employeeId = contact.employeeId,
            userId = contact.userId,
            name = contact.name,
            avatarUrl = contact.avatarUrl,
            position = contact.position,
            department = contact.department,
        )
        _state.update { it.copy(newChat = it.newChat.copy(profile = profile)) }
        // This launch is not kept as a job, so several fetches can overlap. The employeeId check
        // below decides which results apply.
        viewModelScope.launch {
            val result = repository.contactProfile(contact.employeeId)
            if (result is ChatResult.Success) {
                _state.update { current ->
                    // Only if the same profile is still open.
                    if (current.newChat.profile?.employeeId != contact.employeeId) current
                    else current.copy(newChat = current.newChat.copy(profile = result.data))
                }
            }
        }
    }

    fun onContactProfileDismiss() {
        _state.update { it.copy(newChat = it.newChat.copy(profile = null)) }
    }

    // --- anonim murojaat ---

    fun onNewComplaintOpen() {
        _state.update { it.copy(newComplaint = NewComplaintUiState(isVisible = true)) }
    }

    fun onNewComplaintDismiss() {
        _state.update { it.copy(newComplaint = NewComplaintUiState()) }
    }

    fun onComplaintTextChange(text: String) {
        _state.update { it.copy(newComplaint = it.newComplaint.copy(text = text.take(ComplaintMaxLength), error = null)) }
    }

    /** On success the sheet closes and the Anonim section shows the complaint chat. */
    fun onComplaintSend() {
        val complaint = _state.value.newComplaint
        // Blocks empty text and a second send while one is in flight.
        if (!complaint.canSend) return
        // The captured complaint snapshot is marked as sending, and its text is trimmed only when
        // sent.
        _state.update { it.copy(newComplaint = complaint.copy(isSending = true, error = null)) }
        viewModelScope.launch {
            when (val result = repository.sendComplaint(complaint.text.trim())) {
                is ChatResult.Success -> {
                    _state.update {
                        // The section is set before load so that load reads the Complaints kind.
                        it.copy(newComplaint = NewComplaintUiState(), section = ChatSection.Complaints, chats = emptyList())
                    }
                    load()
                }
                is ChatResult.Failure -> _state.update {
                    // The text is kept so the user can send it again.
                    it.copy(newComplaint = it.newComplaint.copy(isSending = false, error = result.error.userMessage))
                }
            }
        }
    }

    // --- internal -------------------------------------------------------

    private fun load(showLoading: Boolean = true, debounce: Boolean = false) {
        // With showLoading false, the current list stays visible while the reload runs.
        if (showLoading) _state.update { it.copy(isLoading = true, error = null) }
        loadJob?.cancel()
        loadJob = viewModelScope.launch {
            // The wait is inside the job, so cancelling during the delay drops the request
            // entirely.
            if (debounce) delay(SearchDebounceMs)
            // State is read after the delay, so the newest section and query are used.
            val current = _state.value
            when (val result = repository.chats(current.section.kind, current.query)) {
                is ChatResult.Success -> _state.update {
                    it.copy(isLoading = false, isRefreshing = false, chats = result.data, error = null)
                }
                is ChatResult.Failure -> _state.update {
                    // On failure the previous chats stay, and only the error is set.
                    it.copy(isLoading = false, isRefreshing = false, error = result.error.userMessage)
                }
            }
        }
    }

    private fun loadContacts(debounce: Boolean) {
        // isLoading is set even before a debounced wait, so the sheet shows loading during it.
        _state.update { it.copy(newChat = it.newChat.copy(isLoading = true, error = null)) }
        contactsJob?.cancel()
        contactsJob = viewModelScope.launch {
            if (debounce) delay(SearchDebounceMs)
            // The query is read after the delay, so the text typed last is searched.
            when (val result = repository.contacts(_state.value.newChat.query)) {
                is ChatResult.Success -> _state.update {
                    it.copy(newChat = it.newChat.copy(isLoading = false, contacts = result.data))
                }
                is ChatResult.Failure -> _state.update {
                    // Previous contacts are kept, and the error is shown alongside them.
                    it.copy(newChat = it.newChat.copy(isLoading = false, error = result.error.userMessage))
                }
            }
        }
    }
}
