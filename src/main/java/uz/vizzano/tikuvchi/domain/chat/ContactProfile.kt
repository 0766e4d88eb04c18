/*
 * Holds an employee's contact details for chat.
 */
package uz.vizzano.tikuvchi.domain.chat

data class ContactProfile(
    val employeeId: Int,
    val userId: Int?,
    val name: String,
    val avatarUrl: String?,
    val position: String?,
    val department: String?
) {
    /**
     * False whenever userId is null, even though employeeId is always set.
     */
    val canMessage: Boolean
        get() = userId != null
}
