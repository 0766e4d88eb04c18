/*
 * Drives one open conversation. The first onOpen keeps the chat and starts collecting realtime
 * events and online ids. Then load resolves the chat id, opening a personal chat by user id if
 * needed, subscribes to its channel, fetches the newest page and marks it read. User actions
 * update the shared _state first, then call the repository in viewModelScope and merge the answer
 * back through put, remove or withDelivery. A sent text shows at once under a negative local id
 * and is swapped for the server copy on success. Every list change goes through withDays, which
 * keeps the day label only on the first message of each day.
 */
package uz.vizzano.tikuvchi.feature.chat

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import dagger.hilt.android.lifecycle.HiltViewModel
import java.time.LocalDate
import java.time.LocalTime
import java.time.format.DateTimeFormatter
import javax.inject.Inject
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.intOrNull
import kotlinx.serialization.json.jsonPrimitive
import uz.vizzano.tikuvchi.core.realtime.RealtimeClient
import uz.vizzano.tikuvchi.core.realtime.RealtimeEvent
import uz.vizzano.tikuvchi.core.storage.TokenStore
import uz.vizzano.tikuvchi.data.chat.ChatRepository
import uz.vizzano.tikuvchi.data.chat.dayLabel
import uz.vizzano.tikuvchi.domain.chat.ChatKind
import uz.vizzano.tikuvchi.domain.chat.ChatMessage
import uz.vizzano.tikuvchi.domain.chat.ChatResult
import uz.vizzano.tikuvchi.domain.chat.ContactProfile
import uz.vizzano.tikuvchi.domain.chat.DeliveryStatus
import uz.vizzano.tikuvchi.domain.chat.GroupMember
import uz.vizzano.tikuvchi.domain.chat.MessageType
import uz.vizzano.tikuvchi.domain.chat.ReplyPreview
import uz.vizzano.tikuvchi.domain.work.userMessage

/** "Yozmoqda" signali shu oraliqdan tez-tez yuborilmaydi. */
private const val TypingThrottleMs = 2000L

/** Boshqaning "yozmoqda" yozuvi oxirgi signaldan keyin shuncha turadi. */
private const val TypingTimeoutMs = 4000L

/**
 * Formats the time stamp of locally created messages on a 24-hour clock, for example 14:05.
 */
private val LocalTimeFormat = DateTimeFormatter.ofPattern("HH:mm")

/**
 * Ochiq suhbat ([ChatDetailScreen]): tarix, yozish, xabar amallari, profil va guruh a'zolari,
 * hamda `private-chat.{id}` kanalidagi realtime hodisalar (yangi, tahrirlangan, o'chirilgan xabar,
 * reaksiya, o'qildi, yozmoqda) va hamkorning onlayn holati.
 */
@HiltViewModel
class ChatDetailViewModel @Inject constructor(
    private val repository: ChatRepository,
    private val realtime: RealtimeClient,
    private val tokenStore: TokenStore,
) : ViewModel() {

    // All screen state lives in this one flow; every change goes through update, so coroutines
    // finishing in any order each apply their own change to the latest value.
    private val _state = MutableStateFlow(ChatDetailUiState())
    val state: StateFlow<ChatDetailUiState> = _state.asStateFlow()

    // Set by the first onOpen only; later calls keep this value, so load and the online flag
    // always use the first OpenChat.
    private var chat: OpenChat? = null
    // Null until resolveChatId finds the server id; every action that needs it returns early while
    // it is null.
    private var chatId: Int? = null

    /** Yuborilayotgan xabarlarning vaqtinchalik (manfiy) id'lari. */
    private var lastLocalId = 0

    /** Har bir xabarning o'z kuni; kun ajratkichi ([ChatMessage.dayLabel]) faqat kunning birinchi xabarida. */
    private val days = mutableMapOf<Int, String?>()

    // Keyed by the typer's display name; each job clears that name after TypingTimeoutMs, and a
    // fresh signal cancels and replaces it.
    private val typingJobs = mutableMapOf<String, Job>()
    // Time of the last typing signal sent, in epoch milliseconds; starting at 0 lets the first
    // non-blank draft signal at once.
    private var lastTypingAt = 0L
    // The latest groupMembers request; loadMembers cancels it before starting another, so a slower
    // earlier query cannot land after a newer one.
    private var membersJob: Job? = null

    /**
     * Route calls this each time the conversation is shown: the first call wires up realtime,
     * every call subscribes to the chat's channel, loads the history again and marks the chat read.
     */
    fun onOpen(open: OpenChat) {
        // Without this guard, each reopen would add another pair of collectors and every event
        // would be handled more than once.
        if (chat == null) {
            chat = open
            _state.update { it.copy(isGroup = open.kind == ChatKind.Group, isPersonal = open.kind == ChatKind.Personal) }
            // The collector lives as long as viewModelScope; onEvent itself drops events from
            // other channels.
            viewModelScope.launch { realtime.events.collect { onEvent(it) } }
            viewModelScope.launch {
                // Recomputed on each emission of the online set, always for the partner of the
                // first opened chat.
                realtime.onlineUserIds.collect { ids -> _state.update { it.copy(isPartnerOnline = open.otherUserId in ids) } }
            }
        }
        // On the first open chatId is still null, so resolveChatId subscribes instead; on a reopen
        // this restores the subscription that onClose dropped.
        chatId?.let { realtime.subscribe(RealtimeClient.chatChannel(it)) }
        load()
    }

    /** The conversation is hidden: its events stop, so nothing is marked read meanwhile. */
    fun onClose() {
        chatId?.let { realtime.unsubscribe(RealtimeClient.chatChannel(it)) }
    }

    fun onRetry() = load()

    fun onLoadMore() {
        val id = chatId ?: return
        val current = _state.value
        // No paging while the first page or another page is loading, or after the server said
        // there is nothing older.
        if (current.isLoading || current.isLoadingMore || !current.hasMore) return
        // Unsent messages have no server id to page from.
        val oldest = current.messages.firstOrNull { it.id > 0 }?.id ?: return
        _state.update { it.copy(isLoadingMore = true) }
        viewModelScope.launch {
            when (val result = repository.messages(id, oldest)) {
                is ChatResult.Success -> _state.update {
                    it.copy(
                        isLoadingMore = false,
                        hasMore = result.data.hasMore,
                        messages = withDays(result.data.messages + it.messages),
                    )
                }
                is ChatResult.Failure -> _state.update { it.copy(isLoadingMore = false) }
            }
        }
    }

    // --- yozish ---

    fun onDraftChange(text: String) {
        _state.update { it.copy(draft = text) }
        val id = chatId ?: return
        val now = System.currentTimeMillis()
        // Throttled: typing at 0 ms sends, at 1500 ms is skipped, at 2100 ms sends again (2100 - 0
        // > 2000). Blank drafts never signal.
        if (text.isNotBlank() && now - lastTypingAt > TypingThrottleMs) {
            lastTypingAt = now
            realtime.typing(id)
        }
    }

    /** Tahrirlash rejimida xabarni yangilaydi, aks holda yangi xabar yuboradi. */
    fun onSend() {
        val id = chatId ?: return
        val current = _state.value
        // Surrounding whitespace is not sent, and a draft of only spaces sends nothing.
        val text = current.draft.trim()
        if (text.isEmpty()) return
        val editing = current.editing
        if (editing != null) {
            // The composer clears before the request returns; a failure only sets sendError.
            _state.update { it.copy(draft = "", editing = null, sendError = null) }
            viewModelScope.launch {
                when (val result = repository.editMessage(editing.id, text)) {
                    is ChatResult.Success -> put(result.data)
                    is ChatResult.Failure -> _state.update { it.copy(sendError = result.error.userMessage) }
                }
            }
            return
        }
        // Decrementing the counter gives -1, -2, …, which load and onLoadMore tell apart from
        // server ids by sign. It starts as Sending with today's day label.
        val local = ChatMessage(
            id = --lastLocalId,
            senderId = tokenStore.user.value?.id,
            senderName = null,
            isMine = true,
            isMasked = false,
            isForwarded = false,
            type = MessageType.Text,
            text = text,
            fileUrl = null,
            replyTo = current.replyTo,
            storyRef = null,
            reactions = emptyList(),
            isEdited = false,
            time = LocalTime.now().format(LocalTimeFormat),
            dayLabel = dayLabel(LocalDate.now()),
            delivery = DeliveryStatus.Sending,
            isRead = false,
            readCount = 0,
        )
        // The local copy is appended at the end, and the reply target is cleared with the draft.
        _state.update { it.copy(draft = "", replyTo = null, sendError = null, messages = withDays(it.messages + local)) }
        send(id, local)
    }

    fun onRetrySend(message: ChatMessage) {
        val id = chatId ?: return
        // A retry resends the same local message under its same id, first flipping it back to
        // Sending.
        _state.update { it.copy(sendError = null, messages = it.messages.withDelivery(message.id, DeliveryStatus.Sending)) }
        send(id, message)
    }

    fun onReplySelect(message: ChatMessage) {
        // Messages without text get a placeholder chosen by their type.
        val preview = ReplyPreview(message.id, message.senderName, message.text ?: replyPlaceholder(message.type))
        // Choosing a reply leaves edit mode, so a message is never both edited and replied to.
        _state.update { it.copy(replyTo = preview, actionsFor = null, editing = null) }
    }

    fun onReplyCancel() {
        _state.update { it.copy(replyTo = null) }
    }

    // --- xabar amallari ---

    fun onMessageLongPress(message: ChatMessage) {
        _state.update { it.copy(actionsFor = message) }
    }

    fun onActionsDismiss() {
        _state.update { it.copy(actionsFor = null) }
    }

    /** My own reaction with the same emoji is taken back; any other emoji is added. */
    fun onReact(message: ChatMessage, emoji: String) {
        _state.update { it.copy(actionsFor = null) }
        // Reads the latest copy from state, because the passed message may predate reactions that
        // came over realtime.
        val current = _state.value.messages.firstOrNull { it.id == message.id } ?: message
        val mine = current.reactions.any { it.mine && it.emoji == emoji }
        viewModelScope.launch {
            // Toggles: if my reaction with this emoji exists it is removed, otherwise added; the
            // returned message replaces the local one.
            val result = if (mine) repository.removeReaction(message.id, emoji) else repository.react(message.id, emoji)
            if (result is ChatResult.Success) put(result.data)
        }
    }

    fun onEditStart(message: ChatMessage) {
        // Editing loads the message text into the draft and drops any reply target.
        _state.update { it.copy(editing = message, draft = message.text.orEmpty(), replyTo = null, actionsFor = null) }
    }

    fun onEditCancel() {
        _state.update { it.copy(editing = null, draft = "") }
    }

    fun onDelete(message: ChatMessage) {
        _state.update { it.copy(actionsFor = null) }
        viewModelScope.launch {
            // The message leaves the list only after the server confirms; a realtime delete event
            // for it calls remove too, which is then a no-op.
            when (val result = repository.deleteMessage(message.id)) {
                is ChatResult.Success -> remove(message.id)
                is ChatResult.Failure -> _state.update { it.copy(sendError = result.error.userMessage) }
            }
        }
    }

    /** Forward targets are the user's chats of every kind, except this one. */
    fun onForwardStart(message: ChatMessage) {
        _state.update { it.copy(forwarding = message, actionsFor = null) }
        viewModelScope.launch {
            // One chats request per ChatKind, made one after another; a kind whose request fails
            // adds no targets.
            val targets = ChatKind.entries.flatMap { kind ->
                (repository.chats(kind) as? ChatResult.Success)?.data.orEmpty()
            }
            _state.update { it.copy(forwardTargets = targets.filter { target -> target.id != chatId }) }
        }
    }

    fun onForwardConfirm(targetChatId: Int) {
        val message = _state.value.forwarding ?: return
        // The sheet closes before the request; success changes nothing in this conversation.
        _state.update { it.copy(forwarding = null) }
        viewModelScope.launch {
            val result = repository.forwardMessage(message.id, targetChatId)
            if (result is ChatResult.Failure) _state.update { it.copy(sendError = result.error.userMessage) }
        }
    }

    fun onForwardDismiss() {
        _state.update { it.copy(forwarding = null) }
    }

    // --- profil va a'zolar ---

    /** Shaxsiy suhbat hamkori: xodimlar qidiruvidan uning user id'si bo'yicha topiladi. */
    fun onProfileOpen(searchName: String) {
        // The search is by name, but only the result with the partner's user id is opened; with no
        // such result, no profile opens.
        val partnerId = chat?.otherUserId
        viewModelScope.launch {
            val contacts = (repository.contacts(searchName) as? ChatResult.Success)?.data.orEmpty()
            val contact = contacts.firstOrNull { it.userId == partnerId } ?: return@launch
            openProfile(ContactProfile(contact.employeeId, contact.userId, contact.name, contact.avatarUrl, contact.position, contact.department))
        }
    }

    /** Only members with an employee id get here (GroupMemberItem). */
    fun onMemberProfileOpen(member: GroupMember) {
        // Members without an employee id cannot be looked up, so nothing opens.
        val employeeId = member.employeeId ?: return
        openProfile(ContactProfile(employeeId, member.userId, member.name, member.avatarUrl, member.position, member.department))
    }

    fun onProfileDismiss() {
        _state.update { it.copy(profile = null, isProfileLoading = false) }
    }

    fun onProfileBlockToggle(profile: ContactProfile) {
        val userId = profile.userId ?: return
        // The toggle goes from the current flag, and state then takes the server's returned value;
        // a failure leaves the flag as it was.
        val blocked = _state.value.isProfileBlocked
        viewModelScope.launch {
            val result = if (blocked) repository.unblock(userId) else repository.block(userId)
            if (result is ChatResult.Success) _state.update { it.copy(isProfileBlocked = result.data) }
        }
    }

    fun onMembersOpen() {
        _state.update { it.copy(membersOpen = true, membersQuery = "") }
        // Opening always starts from an empty query and the full member list.
        loadMembers("")
    }

    fun onMembersDismiss() {
        _state.update { it.copy(membersOpen = false, membersQuery = "") }
    }

    fun onMembersSearch(query: String) {
        _state.update { it.copy(membersQuery = query) }
        // Every keystroke starts a new request; loadMembers cancels the previous one.
        loadMembers(query)
    }

    // Only the channel subscription needs undoing here; viewModelScope's coroutines end with the
    // ViewModel.
    override fun onCleared() = onClose()

    // --- internal -------------------------------------------------------

    private fun load() {
        val open = chat ?: return
        // The full loading state shows only when nothing is on screen; a reload over an existing
        // list keeps it visible.
        _state.update { it.copy(isLoading = it.messages.isEmpty(), error = null) }
        viewModelScope.launch {
            // After the first resolve the id is cached, so reloads skip resolveChatId.
            val id = chatId ?: resolveChatId(open) ?: return@launch
            when (val result = repository.messages(id)) {
                is ChatResult.Success -> {
                    // A reload keeps messages still being sent (or failed) at the end.
                    _state.update {
                        it.copy(
                            isLoading = false,
                            hasMore = result.data.hasMore,
                            messages = withDays(result.data.messages + it.messages.filter { m -> m.id < 0 }),
                        )
                    }
                    // Marked read only after the history loads.
                    repository.markRead(id)
                }
                is ChatResult.Failure -> _state.update { it.copy(isLoading = false, error = result.error.userMessage) }
            }
            // The group's permissions decide whether the composer shows.
            if (open.kind == ChatKind.Group) loadMembers(_state.value.membersQuery)
        }
    }

    /** A personal chat opened from a contact has no id yet: it is opened (or created) by the user id. */
    private suspend fun resolveChatId(open: OpenChat): Int? {
        // Uses the id from OpenChat if present, else opens the personal chat by the other user's
        // id. With neither, it returns null and shows no error.
        val id = open.chatId ?: when (val result = open.otherUserId?.let { repository.openPersonalChat(it) }) {
            is ChatResult.Success -> result.data.id
            is ChatResult.Failure -> {
                _state.update { it.copy(isLoading = false, error = result.error.userMessage) }
                null
            }
            null -> null
        } ?: return null
        // Stored before subscribing, so onEvent accepts events from this channel as soon as they
        // arrive.
        chatId = id
        realtime.subscribe(RealtimeClient.chatChannel(id))
        return id
    }

    private fun send(chatId: Int, local: ChatMessage) {
        viewModelScope.launch {
            // Only the text and the reply target's id go to the server; the local id stays on the
            // client.
            when (val result = repository.sendMessage(chatId, local.text.orEmpty(), local.replyTo?.messageId)) {
                is ChatResult.Success -> _state.update { current ->
                    // The websocket may have brought the sent message already, and updates since
                    // (read, reactions): that copy is kept, and either way takes the local one's place.
                    val sent = current.messages.firstOrNull { it.id == result.data.id } ?: result.data
                    // Example: [100, -1, 101], where 101 came over the websocket and the result id
                    // is 101. The websocket copy is kept, its slot dropped, and it replaces -1,
                    // giving [100, 101].
                    val list = current.messages.filterNot { it.id == sent.id }.map { if (it.id == local.id) sent else it }
                    current.copy(messages = withDays(list))
                }
                is ChatResult.Failure -> _state.update {
                    // Marked Failed so the row can offer onRetrySend with the same local message.
                    it.copy(sendError = result.error.userMessage, messages = it.messages.withDelivery(local.id, DeliveryStatus.Failed))
                }
            }
        }
    }

    private fun openProfile(profile: ContactProfile) {
        val me = tokenStore.user.value?.id
        _state.update {
            // The given profile shows at once while loading, with the block flag reset until the
            // real value arrives.
            it.copy(profile = profile, isProfileLoading = true, isProfileBlocked = false, isOwnProfile = profile.userId == me)
        }
        viewModelScope.launch {
            // A failed refresh keeps the profile built from the caller's data.
            val fresh = (repository.contactProfile(profile.employeeId) as? ChatResult.Success)?.data ?: profile
            // Block status is only asked about someone else; my own profile, a missing user id or
            // a failed request all give false.
            val blocked = fresh.userId?.takeIf { it != me }?.let { (repository.isBlocked(it) as? ChatResult.Success)?.data } ?: false
            _state.update {
                // Only if the same profile is still open.
                if (it.profile?.employeeId != profile.employeeId) it
                else it.copy(profile = fresh, isProfileLoading = false, isProfileBlocked = blocked)
            }
        }
    }

    private fun loadMembers(query: String) {
        val id = chatId ?: return
        membersJob?.cancel()
        _state.update { it.copy(isMembersLoading = true) }
        membersJob = viewModelScope.launch {
            when (val result = repository.groupMembers(id, query)) {
                is ChatResult.Success -> _state.update {
                    it.copy(
                        isMembersLoading = false,
                        members = result.data.members,
                        membersCount = result.data.count,
                        canSendToChat = result.data.permissions?.canSendMessage ?: it.canSendToChat,
                    )
                }
                is ChatResult.Failure -> _state.update { it.copy(isMembersLoading = false) }
            }
        }
    }

    private suspend fun onEvent(event: RealtimeEvent) {
        val id = chatId ?: return
        // Events from other channels, or any event before the chat id is known, are dropped.
        if (event.channel != RealtimeClient.chatChannel(id)) return
        when (event.name) {
            "message.sent" -> {
                val message = repository.messageOf(event.data) ?: return
                put(message)
                // An incoming message ends its sender's typing line and is marked read at once,
                // since the chat is open.
                if (!message.isMine) {
                    message.senderName?.let { stopTyping(it) }
                    repository.markRead(id)
                }
            }
            // Only a loaded message changes: one on an older page (marked read on opening, say)
            // would be appended at the end; it comes with its page.
            "message.updated" -> repository.messageOf(event.data)
                ?.takeIf { updated -> _state.value.messages.any { it.id == updated.id } }
                ?.let { put(it) }
            "message.deleted" -> event.data["id"]?.jsonPrimitive?.intOrNull?.let { remove(it) }
            "client-typing" -> {
                // Ignores the echo of my own typing signal.
                if (event.data["user_id"]?.jsonPrimitive?.intOrNull == tokenStore.user.value?.id) return
                val name = event.data["name"]?.jsonPrimitive?.contentOrNull ?: return
                // A name already shown is not added twice.
                _state.update { if (name in it.typingNames) it else it.copy(typingNames = it.typingNames + name) }
                typingJobs.remove(name)?.cancel()
                // Restarts the timer: signals at 0 and 3000 ms clear the name at 7000 ms.
                typingJobs[name] = viewModelScope.launch {
                    delay(TypingTimeoutMs)
                    stopTyping(name)
                }
            }
        }
    }

    private fun stopTyping(name: String) {
        typingJobs.remove(name)?.cancel()
        _state.update { it.copy(typingNames = it.typingNames - name) }
    }

    /** Replaces the message with the same id, or appends a new one. */
    private fun put(message: ChatMessage) {
        // A known id is replaced in place, keeping its position; an unknown id goes to the end.
        _state.update { current ->
            val list = if (current.messages.any { it.id == message.id }) current.messages.map { if (it.id == message.id) message else it }
            else current.messages + message
            current.copy(
                messages = withDays(list),
                // An open sheet shows the fresh reactions.
                actionsFor = current.actionsFor?.let { if (it.id == message.id) message else it },
            )
        }
    }

    private fun remove(messageId: Int) {
        _state.update { current -> current.copy(messages = withDays(current.messages.filterNot { it.id == messageId })) }
    }

    /** Keeps each message's own day and shows it only on the first message of that day. */
    private fun withDays(messages: List<ChatMessage>): List<ChatMessage> = messages.mapIndexed { index, message ->
        if (message.id !in days) days[message.id] = message.dayLabel
        val day = days[message.id]
        // The day stored in days is the first label seen for an id, so a copy whose label withDays
        // already cleared still gets its day back. With stored days D1, D1, D2 for ids 1, 2, 3,
        // the labels become D1, null, D2; deleting id 1 restores D1 on id 2.
        message.copy(dayLabel = day.takeIf { index == 0 || days[messages[index - 1].id] != day })
    }

    // Changes the delivery status only of the message with this id.
    private fun List<ChatMessage>.withDelivery(id: Int, delivery: DeliveryStatus) =
        map { if (it.id == id) it.copy(delivery = delivery) else it }
}
