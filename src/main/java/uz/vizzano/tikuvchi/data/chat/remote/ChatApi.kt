/*
 * Retrofit interface for the chat endpoints: chat lists, contacts, opening personal and complaint
 * chats, blocking, message history, message writes and group members. Each method is a suspend
 * function that returns a Retrofit Response, so callers check the status and body themselves. A
 * nullable query parameter left null is omitted from the URL. Older history is fetched by passing
 * the id of the oldest message held as beforeId.
 */
package uz.vizzano.tikuvchi.data.chat.remote

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query
import uz.vizzano.tikuvchi.data.chat.model.BlockStatusDto
import uz.vizzano.tikuvchi.data.chat.model.ChatContactDto
import uz.vizzano.tikuvchi.data.chat.model.ChatDto
import uz.vizzano.tikuvchi.data.chat.model.ComplaintRequest
import uz.vizzano.tikuvchi.data.chat.model.EditMessageRequest
import uz.vizzano.tikuvchi.data.chat.model.ForwardMessageRequest
import uz.vizzano.tikuvchi.data.chat.model.GroupMembersDto
import uz.vizzano.tikuvchi.data.chat.model.MessageDto
import uz.vizzano.tikuvchi.data.chat.model.MessageReactionRequest
import uz.vizzano.tikuvchi.data.chat.model.MessagesPageDto
import uz.vizzano.tikuvchi.data.chat.model.OpenPersonalChatRequest
import uz.vizzano.tikuvchi.data.chat.model.SendMessageRequest

interface ChatApi {

    // --- suhbatlar ro'yxati ---

    /** Chats of one type (personal, group, complaint); a null search is not sent. */
    @GET("chats")
    suspend fun chats(
        @Query("type") type: String,
        @Query("search") search: String? = null,
    ): Response<List<ChatDto>>

    /**
     * Leaving search null drops it from the query string rather than sending an empty value.
     */
    @GET("chats/contacts")
    suspend fun contacts(@Query("search") search: String? = null): Response<List<ChatContactDto>>

    /**
     * Keyed by employee id rather than user id, because a contact's userId may be null.
     */
    @GET("chats/contacts/{employee}")
    suspend fun contact(@Path("employee") employeeId: Int): Response<ChatContactDto>

    /** Opens the personal chat with the user, creating it when there is none. */
    @POST("chats/personal")
    suspend fun openPersonal(@Body body: OpenPersonalChatRequest): Response<ChatDto>

    /** Appends to the user's complaint chat, creating it when there is none. */
    @POST("chats/complaint")
    suspend fun sendComplaint(@Body body: ComplaintRequest): Response<ChatDto>

    /**
     * The block, block and unblock calls share one path and differ only in HTTP method; each
     * answers with a BlockStatusDto.
     */
    @GET("users/{user}/block")
    suspend fun blockStatus(@Path("user") userId: Int): Response<BlockStatusDto>

    @POST("users/{user}/block")
    suspend fun block(@Path("user") userId: Int): Response<BlockStatusDto>

    @DELETE("users/{user}/block")
    suspend fun unblock(@Path("user") userId: Int): Response<BlockStatusDto>

    // --- xabarlar (suhbat) ---

    /** A page of history, oldest first: the newest page, or the one before [beforeId]. */
    @GET("chats/{chat}/messages")
    suspend fun messages(
        @Path("chat") chatId: Int,
        @Query("before") beforeId: Int? = null,
    ): Response<MessagesPageDto>

    /**
     * Answers with the created message as a MessageDto.
     */
    @POST("chats/{chat}/messages")
    suspend fun sendMessage(@Path("chat") chatId: Int, @Body body: SendMessageRequest): Response<MessageDto>

    @PUT("messages/{message}")
    suspend fun editMessage(@Path("message") messageId: Int, @Body body: EditMessageRequest): Response<MessageDto>

    /**
     * Answers with no body, unlike the edit, react and remove-reaction writes, which return the
     * updated MessageDto.
     */
    @DELETE("messages/{message}")
    suspend fun deleteMessage(@Path("message") messageId: Int): Response<Unit>

    @POST("messages/{message}/reactions")
    suspend fun react(@Path("message") messageId: Int, @Body body: MessageReactionRequest): Response<MessageDto>

    /**
     * The emoji to remove travels as a query parameter, since this DELETE carries no body.
     */
    @DELETE("messages/{message}/reactions")
    suspend fun removeReaction(@Path("message") messageId: Int, @Query("emoji") emoji: String): Response<MessageDto>

    /** Copies the message into another chat, marked forwarded; answers with the copy. */
    @POST("messages/{message}/forward")
    suspend fun forwardMessage(@Path("message") messageId: Int, @Body body: ForwardMessageRequest): Response<MessageDto>

    /**
     * Marks the chat read for the signed-in user; the response has no body.
     */
    @POST("chats/{chat}/read")
    suspend fun markRead(@Path("chat") chatId: Int): Response<Unit>

    /**
     * Group members, optionally narrowed by search; a null search is not sent.
     */
    @GET("chats/{chat}/members")
    suspend fun groupMembers(
        @Path("chat") chatId: Int,
        @Query("search") search: String? = null,
    ): Response<GroupMembersDto>
}
