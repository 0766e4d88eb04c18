package uz.vizzano.tikuvchi.domain.story

/** Story media turi: rasm 5 soniya ko'rsatiladi, video oxirigacha ijro etiladi. */
enum class StoryMediaType { Image, Video }
