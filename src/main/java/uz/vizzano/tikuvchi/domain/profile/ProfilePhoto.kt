package uz.vizzano.tikuvchi.domain.profile

/** One gallery photo; the primary one is the avatar. */
data class ProfilePhoto(
    val id: Int,
    val url: String,
    val isPrimary: Boolean,
)
