/*
 * Holds the add-work form's inputs and status, and derives whether it may be submitted.
 */
package uz.vizzano.tikuvchi.feature.orderdetail

import uz.vizzano.tikuvchi.domain.work.WorkItem

data class AddWorkFormState(
    val isOpen: Boolean = false,
    val selectedCategory: String? = null,
    val selectedItem: WorkItem? = null,
    val quantity: String = "",
    val isSaving: Boolean = false,
    val error: String? = null
) {
    val parsedQuantity: Int?
        get() = quantity.trim().toIntOrNull()

    /**
     * An unparseable quantity counts as 0, so " 3 " allows submitting while "0" or "abc" does not.
     */
    val canSubmit: Boolean
        get() = !isSaving && selectedItem != null && (parsedQuantity ?: 0) > 0
}
