package uz.vizzano.tikuvchi.domain.profile

/**
 * The signed-in employee's profile for one month. The lists hold only records dated in that month.
 */
data class Profile(
    val name: String,
    val username: String,
    val avatarUrl: String?,
    val position: String?,
    val department: String?,
    val phone: String?,
    val salaryChanges: List<SalaryChange>,
    val groupChanges: List<GroupChange>,
    val advances: List<Advance>,
    val works: List<WorkRecord>,
    val attendance: List<AttendanceDay>,
)

/** Oylik o'zgarishi; oldAmount is null for the first salary set. */
data class SalaryChange(val date: String, val oldAmount: Double?, val newAmount: Double)

/** Guruh (bo'lim) o'zgarishi; oldGroup is null when the employee had no group before. */
data class GroupChange(val date: String, val oldGroup: String?, val newGroup: String)

data class Advance(val date: String, val amount: Double, val comment: String?)

/** One operation done on one day; amount is what it earned. */
data class WorkRecord(
    val date: String,
    val model: String,
    val operation: String,
    val quantity: Int,
    val amount: Double,
)

/** Times are "HH:mm"; a null time was not recorded. */
data class AttendanceDay(val date: String, val checkIn: String?, val checkOut: String?)
