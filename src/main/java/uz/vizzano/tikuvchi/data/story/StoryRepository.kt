/*
 * Declares the story operations, with results wrapped in ChatResult, and maps story DTOs into
 * domain models. Each group carries its author's stories, mapped one by one. Viewers get a parsed
 * view time, and reaction answers become per-emoji counts that mark whether the current user
 * picked each one.
 */
package uz.vizzano.tikuvchi.data.story

import android.net.Uri
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter
import uz.vizzano.tikuvchi.data.story.model.StoryDto
import uz.vizzano.tikuvchi.data.story.model.StoryGroupDto
import uz.vizzano.tikuvchi.data.story.model.StoryReactionsResponse
import uz.vizzano.tikuvchi.data.story.model.StoryViewerDto
import uz.vizzano.tikuvchi.domain.chat.ChatResult
import uz.vizzano.tikuvchi.domain.story.Story
import uz.vizzano.tikuvchi.domain.story.StoryGroup
import uz.vizzano.tikuvchi.domain.story.StoryMediaType
import uz.vizzano.tikuvchi.domain.story.StoryReaction
import uz.vizzano.tikuvchi.domain.story.StoryViewer

/** Story'lar: ro'yxat, joylash, ko'rish, o'chirish, ko'rganlar va reaksiyalar. */
interface StoryRepository {
    /** Amaldagi story'lar, muallif bo'yicha guruhlangan. */
    suspend fun stories(): ChatResult<List<StoryGroup>>

    /** Rasm yoki videoni (ixtiyoriy izoh bilan) story qilib joylaydi. */
    suspend fun create(media: Uri, caption: String? = null): ChatResult<Story>

    /** Story'ni ochadi — server buni ko'rish sifatida yozadi. */
    suspend fun view(storyId: Int): ChatResult<Story>

    /**
     * Success carries Unit, since nothing remains to return after deletion.
     */
    suspend fun delete(storyId: Int): ChatResult<Unit>

    /** Mening story'imni kim ko'rgan. */
    suspend fun viewers(storyId: Int): ChatResult<List<StoryViewer>>

    /** Reaksiya qo'yadi (oldingisining o'rniga). */
    suspend fun react(storyId: Int, emoji: String): ChatResult<List<StoryReaction>>

    /**
     * Takes no emoji because react keeps a single reaction per user; answers with the updated
     * counts.
     */
    suspend fun removeReaction(storyId: Int): ChatResult<List<StoryReaction>>
}

/**
 * Accepts only yyyy-MM-dd HH:mm:ss; an ISO string with a T between date and time fails to parse
 * and becomes null.
 */
private val ViewedAtFormatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")

/**
 * Any media_type other than "video" is treated as an image, and a blank caption becomes null.
 */
internal fun StoryDto.toDomain(): Story = Story(
    id = id,
    mediaType = if (mediaType == "video") StoryMediaType.Video else StoryMediaType.Image,
    mediaUrl = mediaUrl,
    caption = caption?.takeIf { it.isNotBlank() },
    viewsCount = viewsCount,
    myReaction = myReaction,
)

internal fun StoryGroupDto.toDomain(): StoryGroup = StoryGroup(
    employeeId = employeeId,
    name = name,
    avatarUrl = avatarUrl,
    isMine = isMine,
    hasUnseen = hasUnseen,
    stories = stories.map { it.toDomain() },
)

/** An unreadable viewed_at leaves the time line out. */
internal fun StoryViewerDto.toDomain(): StoryViewer = StoryViewer(
    userId = userId,
    name = name,
    avatarUrl = avatarUrl,
    viewedAt = viewedAt?.let { runCatching { LocalDateTime.parse(it, ViewedAtFormatter) }.getOrNull() },
    reaction = reaction,
)

/**
 * Yields one StoryReaction per entry, keeping the server's order.
 */
internal fun StoryReactionsResponse.toDomain(): List<StoryReaction> =
    reactions.map { StoryReaction(it.emoji, it.count, it.mine) }
