/*
 * One logged quantity and its earnings; WorkItem.todayLog finds it by exact match on the date
 * string.
 */
package uz.vizzano.tikuvchi.domain.work

data class WorkLog(
    val id: Int,
    val date: String,
    val quantity: Int,
    val amountEarned: Double,
    val createdAt: String?,
)
