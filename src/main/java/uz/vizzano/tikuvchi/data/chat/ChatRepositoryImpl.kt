package uz.vizzano.tikuvchi.data.chat

import java.io.IOException
import java.net.SocketTimeoutException
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter

import javax.inject.Inject
import javax.inject.Singleton

import kotlinx.serialization.json.Json

import retrofit2.Response

import uz.vizzano.tikuvchi.data.chat.model.ChatContactDto
import uz.vizzano.tikuvchi.data.chat.model.ChatDto
import uz.vizzano.tikuvchi.data.chat.model.ComplaintRequest
import uz.vizzano.tikuvchi.data.chat.model.OpenPersonalChatRequest
import uz.vizzano.tikuvchi.data.chat.remote.ChatApi
import uz.vizzano.tikuvchi.data.work.toWorkError
import uz.vizzano.tikuvchi.domain.chat.ChatContact
import uz.vizzano.tikuvchi.domain.chat.ChatKind
import uz.vizzano.tikuvchi.domain.chat.ChatResult
import uz.vizzano.tikuvchi.domain.chat.ChatSummary
import uz.vizzano.tikuvchi.domain.chat.ContactProfile
import uz.vizzano.tikuvchi.domain.work.WorkError

@Singleton
class ChatRepositoryImpl @Inject constructor(
    private val api: ChatApi,
    private val json: Json,
) : ChatRepository {

    // --- suhbatlar ro'yxati ---

    /** A blank query is not sent, so the server gives the whole list. */
    override suspend fun chats(kind: ChatKind, query: String): ChatResult<List<ChatSummary>> = runCatchingNetwork(
        call = { api.chats(kind.api, query.trim().ifBlank { null }) },
        onSuccess = { body -> body.map { it.toDomain() } },
    )

    override suspend fun contacts(query: String): ChatResult<List<ChatContact>> = runCatchingNetwork(
        call = { api.contacts(query.trim().ifBlank { null }) },
        onSuccess = { body -> body.map { it.toContact() } },
    )

    override suspend fun contactProfile(employeeId: Int): ChatResult<ContactProfile> = runCatchingNetwork(
        call = { api.contact(employeeId) },
        onSuccess = { it.toProfile() },
    )

    override suspend fun openPersonalChat(userId: Int): ChatResult<ChatSummary> = runCatchingNetwork(
        call = { api.openPersonal(OpenPersonalChatRequest(userId)) },
        onSuccess = { it.toDomain() },
    )

    override suspend fun sendComplaint(text: String): ChatResult<ChatSummary> = runCatchingNetwork(
        call = { api.sendComplaint(ComplaintRequest(text)) },
        onSuccess = { it.toDomain() },
    )

    override suspend fun isBlocked(userId: Int): ChatResult<Boolean> = runCatchingNetwork(
        call = { api.blockStatus(userId) },
        onSuccess = { it.blocked },
    )

    override suspend fun block(userId: Int): ChatResult<Boolean> = runCatchingNetwork(
        call = { api.block(userId) },
        onSuccess = { it.blocked },
    )

    override suspend fun unblock(userId: Int): ChatResult<Boolean> = runCatchingNetwork(
        call = { api.unblock(userId) },
        onSuccess = { it.blocked },
    )

    // --- xabarlar (suhbat) ---

    // --- internal -------------------------------------------------------

    /**
     * Failures map to WorkError as in WorkRepositoryImpl. A successful status with a null body
     * goes to onEmpty (writes answered with 204 pass one that succeeds).
     */
    private suspend fun <B : Any, T> runCatchingNetwork(
        call: suspend () -> Response<B>,
        onSuccess: (B) -> T,
        onEmpty: () -> ChatResult<T> = { ChatResult.Failure(WorkError.Unknown("Javob bo'sh")) },
    ): ChatResult<T> = try {
        val response = call()
        if (response.isSuccessful) {
            val body = response.body()
            if (body != null) ChatResult.Success(onSuccess(body)) else onEmpty()
        } else {
            ChatResult.Failure(response.toWorkError(json))
        }
    } catch (e: SocketTimeoutException) {
        // Caught before IOException, its superclass, so timeouts are not reported as Network.
        ChatResult.Failure(WorkError.Timeout)
    } catch (e: IOException) {
        ChatResult.Failure(WorkError.Network)
    } catch (e: Exception) {
        ChatResult.Failure(WorkError.Unknown(e.message))
    }
}

private val ServerTime = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")
private val TodayTime = DateTimeFormatter.ofPattern("HH:mm")
private val OtherDayTime = DateTimeFormatter.ofPattern("dd.MM")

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
    val at = LocalDateTime.parse(serverTime, ServerTime)
    at.format(if (at.toLocalDate() == LocalDate.now()) TodayTime else OtherDayTime)
}.getOrDefault(serverTime)

internal fun ChatContactDto.toContact(): ChatContact =
    ChatContact(employeeId, userId, name, avatarUrl, position, department)

internal fun ChatContactDto.toProfile(): ContactProfile =
    ContactProfile(employeeId, userId, name, avatarUrl, position, department)
