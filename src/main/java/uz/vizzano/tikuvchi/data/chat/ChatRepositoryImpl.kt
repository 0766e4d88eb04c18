/*
 * Implements ChatRepository over ChatApi by handing each Retrofit call and a mapper to the shared
 * Json.runCatchingNetwork, which turns the response into ChatResult.Success or a Failure carrying
 * a WorkError. Methods that return messages or group members first read the signed-in user's id
 * from TokenStore, so the mappers can mark what is mine. Search queries are trimmed, and blank
 * ones are sent as null. Chat list timestamps come as "yyyy-MM-dd HH:mm:ss" and are shortened by
 * listTime to a time for today or a day and month otherwise.
 */
package uz.vizzano.tikuvchi.data.chat

import java.io.IOException
import java.net.SocketTimeoutException
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter

import javax.inject.Inject
import javax.inject.Singleton
import kotlin.coroutines.cancellation.CancellationException

import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject

import retrofit2.Response

import uz.vizzano.tikuvchi.core.storage.TokenStore

import uz.vizzano.tikuvchi.data.chat.model.ChatContactDto
import uz.vizzano.tikuvchi.data.chat.model.ChatDto
import uz.vizzano.tikuvchi.data.chat.model.ComplaintRequest
import uz.vizzano.tikuvchi.data.chat.model.EditMessageRequest
import uz.vizzano.tikuvchi.data.chat.model.ForwardMessageRequest
import uz.vizzano.tikuvchi.data.chat.model.MessageDto
import uz.vizzano.tikuvchi.data.chat.model.MessageReactionRequest
import uz.vizzano.tikuvchi.data.chat.model.OpenPersonalChatRequest
import uz.vizzano.tikuvchi.data.chat.model.SendMessageRequest
import uz.vizzano.tikuvchi.data.chat.remote.ChatApi
import uz.vizzano.tikuvchi.data.work.toWorkError
import uz.vizzano.tikuvchi.domain.chat.ChatContact
import uz.vizzano.tikuvchi.domain.chat.ChatKind
import uz.vizzano.tikuvchi.domain.chat.ChatMessage
import uz.vizzano.tikuvchi.domain.chat.ChatResult
import uz.vizzano.tikuvchi.domain.chat.ChatSummary
import uz.vizzano.tikuvchi.domain.chat.ContactProfile
import uz.vizzano.tikuvchi.domain.chat.GroupMembers
import uz.vizzano.tikuvchi.domain.chat.MessagePage
import uz.vizzano.tikuvchi.domain.work.WorkError

/**
 * Holds no mutable state of its own; the current user is read from TokenStore on each call that
 * needs it.
 */
@Singleton
class ChatRepositoryImpl @Inject constructor(
    private val api: ChatApi,
    private val json: Json,
    private val tokenStore: TokenStore,
) : ChatRepository {

    // --- suhbatlar ro'yxati ---

    /** A blank query is not sent, so the server gives the whole list. */
    override suspend fun chats(kind: ChatKind, query: String): ChatResult<List<ChatSummary>> = json.runCatchingNetwork(
        call = { api.chats(kind.api, query.trim().ifBlank { null }) },
        onSuccess = { body -> body.map { it.toDomain() } },
    )

    /**
     * Like chats, a blank or whitespace-only query becomes null, so no filter is sent.
     */
    override suspend fun contacts(query: String): ChatResult<List<ChatContact>> = json.runCatchingNetwork(
        call = { api.contacts(query.trim().ifBlank { null }) },
        onSuccess = { body -> body.map { it.toContact() } },
    )

    /**
     * The profile and the contacts search share ChatContactDto; only the mapper differs.
     */
    override suspend fun contactProfile(employeeId: Int): ChatResult<ContactProfile> = json.runCatchingNetwork(
        call = { api.contact(employeeId) },
        onSuccess = { it.toProfile() },
    )

    /**
     * The server returns the existing personal chat or a new one, so calling this again is
     * expected to give the same chat.
     */
    override suspend fun openPersonalChat(userId: Int): ChatResult<ChatSummary> = json.runCatchingNetwork(
        call = { api.openPersonal(OpenPersonalChatRequest(userId)) },
        onSuccess = { it.toDomain() },
    )

    override suspend fun sendComplaint(text: String): ChatResult<ChatSummary> = json.runCatchingNetwork(
        call = { api.sendComplaint(ComplaintRequest(text)) },
        onSuccess = { it.toDomain() },
    )

    /**
     * The result is the server's blocked flag; BlockStatusDto decodes a missing key as false.
     */
    override suspend fun isBlocked(userId: Int): ChatResult<Boolean> = json.runCatchingNetwork(
        call = { api.blockStatus(userId) },
        onSuccess = { it.blocked },
    )

    /**
     * The returned state is what the server reports, not an assumed true, so the UI follows the
     * server.
     */
    override suspend fun block(userId: Int): ChatResult<Boolean> = json.runCatchingNetwork(
        call = { api.block(userId) },
        onSuccess = { it.blocked },
    )

    override suspend fun unblock(userId: Int): ChatResult<Boolean> = json.runCatchingNetwork(
        call = { api.unblock(userId) },
        onSuccess = { it.blocked },
    )

    // --- xabarlar (suhbat) ---

    override suspend fun messages(chatId: Int, beforeId: Int?): ChatResult<MessagePage> {
        // The id is read once before the call, and the same id is used for every message on the
        // page; if no user is stored it is null, and no message counts as mine.
        val me = myId()
        return json.runCatchingNetwork(
            call = { api.messages(chatId, beforeId) },
            onSuccess = { body -> MessagePage(body.data.map { it.toMessage(me) }, body.hasMore) },
        )
    }

    override suspend fun sendMessage(chatId: Int, text: String, replyToId: Int?, storyId: Int?): ChatResult<ChatMessage> {
        val me = myId()
        return json.runCatchingNetwork(
            call = { api.sendMessage(chatId, SendMessageRequest(text, replyToId, storyId)) },
            onSuccess = { it.toMessage(me) },
        )
    }

    override suspend fun editMessage(messageId: Int, text: String): ChatResult<ChatMessage> {
        val me = myId()
        return json.runCatchingNetwork(
            call = { api.editMessage(messageId, EditMessageRequest(text)) },
            onSuccess = { it.toMessage(me) },
        )
    }

    /**
     * A delete may succeed with no body (for example a 204), so onEmpty reports success; any body
     * that comes back is ignored.
     */
    override suspend fun deleteMessage(messageId: Int): ChatResult<Unit> = json.runCatchingNetwork(
        call = { api.deleteMessage(messageId) },
        onSuccess = {},
        onEmpty = { ChatResult.Success(Unit) },
    )

    override suspend fun react(messageId: Int, emoji: String): ChatResult<ChatMessage> {
        val me = myId()
        return json.runCatchingNetwork(
            call = { api.react(messageId, MessageReactionRequest(emoji)) },
            onSuccess = { it.toMessage(me) },
        )
    }

    override suspend fun removeReaction(messageId: Int, emoji: String): ChatResult<ChatMessage> {
        val me = myId()
        return json.runCatchingNetwork(
            call = { api.removeReaction(messageId, emoji) },
            onSuccess = { it.toMessage(me) },
        )
    }

    override suspend fun forwardMessage(messageId: Int, chatId: Int): ChatResult<ChatMessage> {
        val me = myId()
        return json.runCatchingNetwork(
            call = { api.forwardMessage(messageId, ForwardMessageRequest(chatId)) },
            onSuccess = { it.toMessage(me) },
        )
    }

    /**
     * Same empty-body handling as deleteMessage: a successful status with no body is still
     * success.
     */
    override suspend fun markRead(chatId: Int): ChatResult<Unit> = json.runCatchingNetwork(
        call = { api.markRead(chatId) },
        onSuccess = {},
        onEmpty = { ChatResult.Success(Unit) },
    )

    /**
     * The trimmed query is sent only when not blank; myId is used to set isMe on each member.
     */
    override suspend fun groupMembers(chatId: Int, query: String): ChatResult<GroupMembers> {
        val me = myId()
        return json.runCatchingNetwork(
            call = { api.groupMembers(chatId, query.trim().ifBlank { null }) },
            onSuccess = { it.toDomain(me) },
        )
    }

    /**
     * Decodes a websocket payload with the same MessageDto as the API; a payload missing id or
     * chat_id, or with a wrong type, gives null instead of throwing.
     */
    override suspend fun messageOf(data: JsonObject): ChatMessage? =
        runCatching { json.decodeFromJsonElement(MessageDto.serializer(), data).toMessage(myId()) }.getOrNull()

    /**
     * Null when TokenStore has no saved user.
     */
    private suspend fun myId(): Int? = tokenStore.getUser()?.id
}

/**
 * Failures map to WorkError as in WorkRepositoryImpl; the chat and story repositories share it. A successful status with a null body
 * goes to onEmpty (writes answered with 204 pass one that succeeds). A cancellation is passed on, so a cancelled call writes no result.
 */
internal suspend fun <B : Any, T> Json.runCatchingNetwork(
    call: suspend () -> Response<B>,
    onSuccess: (B) -> T,
    onEmpty: () -> ChatResult<T> = { ChatResult.Failure(WorkError.Unknown("Javob bo'sh")) },
): ChatResult<T> = try {
    // Exceptions thrown by call() or by onSuccess are both inside the try, so a mapper failure
    // also becomes a Failure.
    val response = call()
    if (response.isSuccessful) {
        val body = response.body()
        // A successful status with a null body is not treated as success unless the caller's
        // onEmpty says so.
        if (body != null) ChatResult.Success(onSuccess(body)) else onEmpty()
    } else {
        // For a non-2xx status, toWorkError reads the error body with this Json.
        ChatResult.Failure(response.toWorkError(this))
    }
} catch (e: CancellationException) {
    // Rethrown so that cancelling the coroutine stops the caller instead of turning into a Failure
    // value.
    throw e
} catch (e: SocketTimeoutException) {
    // Caught before IOException, its superclass, so timeouts are not reported as Network.
    ChatResult.Failure(WorkError.Timeout)
} catch (e: IOException) {
    ChatResult.Failure(WorkError.Network)
} catch (e: Exception) {
    // Everything else, such as a serialization error, becomes Unknown with the exception message,
    // which may be null.
    ChatResult.Failure(WorkError.Unknown(e.message))
}


/**
 * Must match the server's last_message_at format exactly, or listTime falls back to the raw text.
 */
private val ServerTime = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")
private val TodayTime = DateTimeFormatter.ofPattern("HH:mm")
/**
 * Day and month only, with no year, so an old message shows just its day and month.
 */
private val OtherDayTime = DateTimeFormatter.ofPattern("dd.MM")

/**
 * newMessageCount is passed through as is, including -1 for a chat whose last message is the
 * user's own; time is null when there is no last message.
 */
internal fun ChatDto.toDomain(): ChatSummary = ChatSummary(
    id = id,
    kind = ChatKind.fromApi(type),
    name = name,
    imageUrl = imageUrl,
    lastMessage = lastMessage,
    newMessageCount = newMessageCount,
    time = lastMessageAt?.let { listTime(it) },
    otherUserId = otherUserId,
)

/** Bugungi xabar uchun soat, boshqa kunlar uchun sana. Unparsable text is shown as sent. */
internal fun listTime(serverTime: String): String = runCatching {
    // A value that does not match ServerTime throws here and is caught by runCatching, so the
    // original string is returned.
    val at = LocalDateTime.parse(serverTime, ServerTime)
    // Compared with today's date on the device, with no time zone conversion; a message at 14:05
    // today shows "14:05", and one from any other day shows its day and month.
    at.format(if (at.toLocalDate() == LocalDate.now()) TodayTime else OtherDayTime)
}.getOrDefault(serverTime)

/**
 * Arguments are positional, so their order must match the ChatContact constructor.
 */
internal fun ChatContactDto.toContact(): ChatContact =
    ChatContact(employeeId, userId, name, avatarUrl, position, department)

/**
 * Same fields and positional order as toContact, mapped into ContactProfile instead.
 */
internal fun ChatContactDto.toProfile(): ContactProfile =
    ContactProfile(employeeId, userId, name, avatarUrl, position, department)
