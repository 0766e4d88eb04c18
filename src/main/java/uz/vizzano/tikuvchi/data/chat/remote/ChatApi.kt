package uz.vizzano.tikuvchi.data.chat.remote

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query
import uz.vizzano.tikuvchi.data.chat.model.BlockStatusDto
import uz.vizzano.tikuvchi.data.chat.model.ChatContactDto
import uz.vizzano.tikuvchi.data.chat.model.ChatDto
import uz.vizzano.tikuvchi.data.chat.model.ComplaintRequest
import uz.vizzano.tikuvchi.data.chat.model.OpenPersonalChatRequest

/**
 * Every call returns Response, so non-2xx statuses arrive as values rather than exceptions;
 * callers must check isSuccessful before reading the body.
 */
interface ChatApi {

    // --- suhbatlar ro'yxati ---

    /** Chats of one type (personal, group, complaint); a null search is not sent. */
    @GET("chats")
    suspend fun chats(
        @Query("type") type: String,
        @Query("search") search: String? = null,
    ): Response<List<ChatDto>>

    @GET("chats/contacts")
    suspend fun contacts(@Query("search") search: String? = null): Response<List<ChatContactDto>>

    @GET("chats/contacts/{employee}")
    suspend fun contact(@Path("employee") employeeId: Int): Response<ChatContactDto>

    /** Opens the personal chat with the user, creating it when there is none. */
    @POST("chats/personal")
    suspend fun openPersonal(@Body body: OpenPersonalChatRequest): Response<ChatDto>

    /** Appends to the user's complaint chat, creating it when there is none. */
    @POST("chats/complaint")
    suspend fun sendComplaint(@Body body: ComplaintRequest): Response<ChatDto>

    @GET("users/{user}/block")
    suspend fun blockStatus(@Path("user") userId: Int): Response<BlockStatusDto>

    @POST("users/{user}/block")
    suspend fun block(@Path("user") userId: Int): Response<BlockStatusDto>

    @DELETE("users/{user}/block")
    suspend fun unblock(@Path("user") userId: Int): Response<BlockStatusDto>

    // --- xabarlar (suhbat) ---
}
