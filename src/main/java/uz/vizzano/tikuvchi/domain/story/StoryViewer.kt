package uz.vizzano.tikuvchi.domain.story

import java.time.LocalDateTime

/** "Kim ko'rdi" ro'yxatidagi bitta ko'ruvchi. */
data class StoryViewer(
    val userId: Int?,
    val name: String,
    val avatarUrl: String?,
    val viewedAt: LocalDateTime?,
    val reaction: String?,
)
