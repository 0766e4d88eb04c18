package uz.vizzano.tikuvchi.domain.story

/** Bitta emoji reaksiya guruhi (masalan "🔥 3", "mine" => men bosganmanmi). */
data class StoryReaction(
    val emoji: String,
    val count: Int,
    val mine: Boolean,
)
