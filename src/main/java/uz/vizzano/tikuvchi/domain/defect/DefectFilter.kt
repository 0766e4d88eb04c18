package uz.vizzano.tikuvchi.domain.defect

/** Brak ro'yxati filtri: to'g'irlanmagan (standart) yoki to'g'irlangan. */
enum class DefectFilter(val label: String) {
    Unfixed("To'g'irlanmagan"),
    Fixed("To'g'irlangan"),
}
