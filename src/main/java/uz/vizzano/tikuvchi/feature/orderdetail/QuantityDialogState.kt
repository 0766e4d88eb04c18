/*
 * Quantity dialog text and save status; a non-null log id means editing an existing entry.
 */
package uz.vizzano.tikuvchi.feature.orderdetail

import uz.vizzano.tikuvchi.domain.work.WorkItem

data class QuantityDialogState(
    val item: WorkItem,
    val quantity: String,
    val existingLogId: Int?,
    val isSaving: Boolean = false,
    val error: String? = null,
) {
    val parsedQuantity: Int? get() = quantity.trim().toIntOrNull()
    /**
     * Unparseable text counts as 0, so " 3 " can submit but "0" or "x" cannot.
     */
    val canSubmit: Boolean get() = !isSaving && (parsedQuantity ?: 0) > 0
    val isEditing: Boolean get() = existingLogId != null
}
