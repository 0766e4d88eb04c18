package uz.vizzano.tikuvchi.feature.orderdetail

import uz.vizzano.tikuvchi.domain.work.WorkItem

/** Callbacks used by the order detail screen. */
data class OrderDetailCallbacks(
    val onBack: () -> Unit,
    val onTabSelect: (DetailTab) -> Unit,
    val onToggleDate: (date: String) -> Unit,
    val onAddClick: (WorkItem) -> Unit,
    val onEditLog: (item: WorkItem, logId: Int, quantity: Int) -> Unit,
    val onRetry: () -> Unit,
    // Add-work form
    val onToggleAddForm: () -> Unit,
    val onCategorySelect: (String) -> Unit,
    val onItemSelect: (WorkItem) -> Unit,
    val onFormQuantityChange: (String) -> Unit,
    val onFormSubmit: () -> Unit
)
