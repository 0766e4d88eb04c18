package uz.vizzano.tikuvchi.domain.rating

/** Reytingdagi bitta xodim: o'rni va tanlangan kundagi ishi. */
data class RatingEntry(
    val employeeId: Int,
    /** 1 dan boshlanadi; 1–3 shohsupada ko'rsatiladi. */
    val rank: Int,
    val name: String,
    val avatarUrl: String?,
    val quantity: Int,
    val earned: Double,
)
