package uz.vizzano.tikuvchi.domain.story

/** Bitta story (24 soat yashaydi). [myReaction] — men qo'ygan emoji, bo'lmasa null. */
data class Story(
    val id: Int,
    val mediaType: StoryMediaType,
    val mediaUrl: String,
    val caption: String?,
    val viewsCount: Int,
    val myReaction: String?,
)
