/*
 * Snapshot of the order-detail screen, with derived lists recomputed on each read: blank-named
 * items are dropped first, and the today, category and per-category lists all filter that result.
 */
package uz.vizzano.tikuvchi.feature.orderdetail

import uz.vizzano.tikuvchi.domain.work.OrderDetail
import uz.vizzano.tikuvchi.domain.work.WorkItem

data class OrderDetailUiState(
    val isLoading: Boolean = true,
    val detail: OrderDetail? = null,
    val selectedTab: DetailTab = DetailTab.Today,
    val expandedDates: Set<String> = emptySet(),
    val dialog: QuantityDialogState? = null,
    val addForm: AddWorkFormState = AddWorkFormState(),
    val error: String? = null,
    val message: String? = null,
) {
    /** Nomi (name) bo'sh bo'lgan ish turlari chiqarib tashlanadi. */
    val selectableItems: List<WorkItem>
        get() = detail?.items?.filterNot { it.name.isBlank() }.orEmpty()

    /** Bugun kamida 1 ta kiritilgan ish turlari. */
    val todayItems: List<WorkItem>
        get() = selectableItems.filter { it.todayQuantity > 0 }

    /**
     * Keeps first-seen order and skips null categories, so categories A, null, B, A give [A, B].
     */
    val categories: List<String>
        get() = selectableItems.mapNotNull { it.categoryName }.distinct()

    val itemsInSelectedCategory: List<WorkItem>
        get() {
            // Nothing is listed until the add form has a category selected.
            val selectedCategory = addForm.selectedCategory ?: return emptyList()
            return selectableItems.filter { it.categoryName == selectedCategory }
        }
}
