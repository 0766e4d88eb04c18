/*
 * Implements the story repository on top of StoryApi. Every method passes the API call, and a
 * mapping from its DTOs to domain models, to runCatchingNetwork on the shared Json, and returns
 * the ChatResult it yields. create first reads the picked media through the application Context's
 * content resolver and uploads it as multipart. Apart from the injected api, json and context, the
 * class holds no state, so its calls may come in any order.
 */
package uz.vizzano.tikuvchi.data.story

import android.content.Context
import android.net.Uri
import dagger.hilt.android.qualifiers.ApplicationContext
import java.io.IOException
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.Json
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.toRequestBody
import uz.vizzano.tikuvchi.data.chat.runCatchingNetwork
import uz.vizzano.tikuvchi.data.story.remote.StoryApi
import uz.vizzano.tikuvchi.data.story.remote.StoryReactionRequest
import uz.vizzano.tikuvchi.domain.chat.ChatResult
import uz.vizzano.tikuvchi.domain.story.Story
import uz.vizzano.tikuvchi.domain.story.StoryGroup
import uz.vizzano.tikuvchi.domain.story.StoryReaction
import uz.vizzano.tikuvchi.domain.story.StoryViewer

/**
 * The constructor is internal because it takes the internal StoryApi, and a public constructor may
 * not expose an internal type; Hilt still builds the single instance.
 */
@Singleton
class StoryRepositoryImpl @Inject internal constructor(
    private val api: StoryApi,
    private val json: Json,
    @ApplicationContext private val context: Context,
) : StoryRepository {

    override suspend fun stories(): ChatResult<List<StoryGroup>> = json.runCatchingNetwork(
        call = { api.stories() },
        onSuccess = { body -> body.map { it.toDomain() } },
    )

    /**
     * The file is read whole from the content resolver and sent as the "media" part with its own
     * MIME type; the server tells image from video by that type.
     */
    override suspend fun create(media: Uri, caption: String?): ChatResult<Story> = json.runCatchingNetwork(
        call = {
            val resolver = context.contentResolver
            val type = resolver.getType(media) ?: "application/octet-stream"
            val bytes = withContext(Dispatchers.IO) {
                // The whole file is held in memory as one byte array, and the blocking read runs
                // on the IO dispatcher. If openInputStream returns null, the block yields null and
                // the elvis throws an IOException instead of uploading an empty part.
                resolver.openInputStream(media)?.use { it.readBytes() }
            } ?: throw IOException("Fayl o'qilmadi")
            val part = MultipartBody.Part.createFormData(
                "media",
                media.lastPathSegment ?: "story",
                bytes.toRequestBody(type.toMediaType()),
            )
            api.create(part, caption?.takeIf { it.isNotBlank() }?.toRequestBody("text/plain".toMediaType()))
        },
        onSuccess = { it.toDomain() },
    )

    /**
     * Fetches a single story by id and maps it to the domain Story.
     */
    override suspend fun view(storyId: Int): ChatResult<Story> = json.runCatchingNetwork(
        call = { api.story(storyId) },
        onSuccess = { it.toDomain() },
    )

    /** A 204 has no body, so an empty success counts as done. */
    override suspend fun delete(storyId: Int): ChatResult<Unit> = json.runCatchingNetwork(
        call = { api.delete(storyId) },
        onSuccess = { },
        onEmpty = { ChatResult.Success(Unit) },
    )

    /**
     * Each viewer row is mapped on its own, and an empty list stays an empty success.
     */
    override suspend fun viewers(storyId: Int): ChatResult<List<StoryViewer>> = json.runCatchingNetwork(
        call = { api.viewers(storyId) },
        onSuccess = { body -> body.map { it.toDomain() } },
    )

    /**
     * The emoji goes in a StoryReactionRequest body, and the reply is mapped to the story's full
     * reaction list.
     */
    override suspend fun react(storyId: Int, emoji: String): ChatResult<List<StoryReaction>> = json.runCatchingNetwork(
        call = { api.react(storyId, StoryReactionRequest(emoji)) },
        onSuccess = { it.toDomain() },
    )

    /**
     * Only the story id is sent. Like react, it returns the whole updated reaction list, so a
     * caller can replace its list the same way after either call.
     */
    override suspend fun removeReaction(storyId: Int): ChatResult<List<StoryReaction>> = json.runCatchingNetwork(
        call = { api.removeReaction(storyId) },
        onSuccess = { it.toDomain() },
    )
}
