/*
 * Holds the UI state of a screen that shows one order's detail and lets the user record work
 * quantities against its items. start fixes the order id, the opening key and the current date,
 * then load fetches the detail from the repository into the state flow. Quantities are written
 * either through an inline add form or a quantity dialog. Each path updates an existing log when
 * one is known and adds a new one otherwise, and on success reloads the detail and sets a message
 * that the screen clears with onMessageShown. Nothing loads until start has been called, because
 * load returns early while orderId is null.
 */
package uz.vizzano.tikuvchi.feature.orderdetail

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import uz.vizzano.tikuvchi.data.work.WorkRepository
import uz.vizzano.tikuvchi.domain.work.OrderDetailResult
import uz.vizzano.tikuvchi.domain.work.WorkItem
import uz.vizzano.tikuvchi.domain.work.WriteResult
import uz.vizzano.tikuvchi.domain.work.userMessage

class OrderDetailViewModel @Inject constructor(
    private val repository: WorkRepository,
) : ViewModel() {

    /**
     * Both fields are set only by start; opening is the key compared against on later start calls,
     * and orderId is what load fetches.
     */
    private var orderId: Int? = null
    private var opening: String? = null

    private val _state = MutableStateFlow(OrderDetailUiState())
    val state: StateFlow<OrderDetailUiState> = _state.asStateFlow()

    /**
     * Current device date in `yyyy-MM-dd` format. Read once when the screen
     * opens — a work session spanning midnight will keep targeting that
     * day's log row.
     */
    private var today: String = ""

    fun start(orderId: Int, opening: String) {
        // Repeat calls from the same opening (a rotation) are ignored, so the screen is not reset or
        // reloaded. Each new opening clears all state before loading.
        if (this.opening == opening) return
        this.opening = opening
        this.orderId = orderId
        // Locale.US keeps the formatted digits in ASCII whatever the device locale, so the string
        // can match log dates in todayLog.
        today = SimpleDateFormat("yyyy-MM-dd", Locale.US).format(Date())
        // Clearing the state first keeps a previous opening's detail, expanded dates, form and
        // dialog from showing while the new load runs.
        _state.update { OrderDetailUiState() }
        load()
    }

    fun onTabSelect(tab: DetailTab) {
        _state.update { it.copy(selectedTab = tab) }
    }

    /**
     * Adds the date if it is absent and removes it if present, so a second tap on the same date
     * collapses it.
     */
    fun onToggleDate(date: String) {
        _state.update { current ->
            val expanded = current.expandedDates
            current.copy(
                expandedDates = if (date in expanded) expanded - date else expanded + date,
            )
        }
    }

    fun onRetry() {
        // Loading is shown again and the old error cleared before the reload, which sets both back
        // when it finishes.
        _state.update { it.copy(isLoading = true, error = null) }
        load()
    }

    // region ADD WORK FORM

    fun onToggleAddForm() {
        _state.update { current ->
            val form = current.addForm
            // Closing the form discards its category, item and quantity; opening it always starts
            // from an empty form.
            current.copy(addForm = if (form.isOpen) AddWorkFormState() else AddWorkFormState(isOpen = true))
        }
    }

    fun onCategorySelect(category: String) {
        // The selected item is cleared on every category choice, including a repeat of the current
        // one.
        _state.update { current ->
            current.copy(addForm = current.addForm.copy(selectedCategory = category, selectedItem = null, error = null))
        }
    }

    fun onItemSelect(item: WorkItem) {
        _state.update { current ->
            current.copy(addForm = current.addForm.copy(selectedItem = item, error = null))
        }
    }

    fun onFormQuantityChange(value: String) {
        // Non-digits are dropped before truncating, so "12a3456789" becomes "123456".
        val filtered = value.filter { it.isDigit() }.take(MAX_QUANTITY_DIGITS)
        _state.update { current ->
            current.copy(addForm = current.addForm.copy(quantity = filtered, error = null))
        }
    }

    fun onFormSubmit() {
        val form = _state.value.addForm
        val item = form.selectedItem
        val quantity = form.parsedQuantity
        // The item is checked before the quantity, so a form missing both shows only the item
        // error; an empty or all-zero quantity counts as missing.
        if (item == null) {
            _state.update { it.copy(addForm = form.copy(error = "Ish turini tanlang")) }
            return
        }
        if (quantity == null || quantity <= 0) {
            _state.update { it.copy(addForm = form.copy(error = "Sonini kiriting")) }
            return
        }
        _state.update { it.copy(addForm = form.copy(isSaving = true, error = null)) }
        viewModelScope.launch {
            // If the item already has a log for `today`, that row is updated instead of a second
            // one being added. `today` is fixed when the screen opens.
            val result = item.todayLog(today)?.let { existing ->
                repository.updateLog(existing.id, quantity)
            } ?: repository.addLog(item.tarificationId, quantity)
            when (result) {
                WriteResult.Success -> {
                    // On success the form is replaced by a fresh, closed one; on failure the typed
                    // input is kept and only isSaving and the error change.
                    _state.update { it.copy(addForm = AddWorkFormState(), message = "Qo'shildi") }
                    load()
                }
                is WriteResult.Failure -> _state.update { current ->
                    current.copy(addForm = current.addForm.copy(isSaving = false, error = result.error.userMessage))
                }
            }
        }
    }

    // endregion

    // region DIALOG

    fun onAddClick(item: WorkItem) {
        // Prefilling with today's log id makes onDialogSubmit update that row instead of adding a
        // second one for the same day.
        val existing = item.todayLog(today)
        _state.update {
            it.copy(
                dialog = QuantityDialogState(
                    item = item,
                    quantity = existing?.quantity?.toString().orEmpty(),
                    existingLogId = existing?.id,
                ),
            )
        }
    }

    /**
     * Unlike onAddClick, this targets the given log id whatever date it belongs to.
     */
    fun onEditLog(item: WorkItem, logId: Int, currentQuantity: Int) {
        _state.update {
            it.copy(dialog = QuantityDialogState(item = item, quantity = currentQuantity.toString(), existingLogId = logId))
        }
    }

    fun onQuantityChange(value: String) {
        val filtered = value.filter { it.isDigit() }.take(MAX_QUANTITY_DIGITS)
        _state.update { current ->
            current.copy(dialog = current.dialog?.copy(quantity = filtered, error = null))
        }
    }

    fun onDialogDismiss() {
        _state.update { it.copy(dialog = null) }
    }

    fun onDialogSubmit() {
        val dialog = _state.value.dialog ?: return
        val quantity = dialog.parsedQuantity
        if (quantity == null || quantity <= 0) {
            _state.update { it.copy(dialog = dialog.copy(error = "Miqdorni kiriting")) }
            return
        }
        _state.update { it.copy(dialog = dialog.copy(isSaving = true, error = null)) }
        viewModelScope.launch {
            // A known log id means update and otherwise add; isEditing picks the success message
            // the same way.
            val result = dialog.existingLogId?.let { logId ->
                repository.updateLog(logId, quantity)
            } ?: repository.addLog(dialog.item.tarificationId, quantity)
            when (result) {
                WriteResult.Success -> {
                    _state.update {
                        it.copy(dialog = null, message = if (dialog.isEditing) "O'zgartirildi" else "Qo'shildi")
                    }
                    load()
                }
                is WriteResult.Failure -> _state.update { current ->
                    current.copy(dialog = current.dialog?.copy(isSaving = false, error = result.error.userMessage))
                }
            }
        }
    }

    // endregion

    fun onMessageShown() {
        _state.update { it.copy(message = null) }
    }

    private fun load() {
        // Without an order id set by start, nothing is fetched and the state is left unchanged.
        val orderId = orderId ?: return
        viewModelScope.launch {
            when (val result = repository.orderDetail(orderId)) {
                is OrderDetailResult.Success -> _state.update {
                    it.copy(isLoading = false, detail = result.data, error = null)
                }
                is OrderDetailResult.Failure -> _state.update {
                    // On failure the previously loaded `detail` is kept and only the error is set.
                    it.copy(isLoading = false, error = result.error.userMessage)
                }
            }
        }
    }

    private companion object {
        /** Maximum number of digits accepted in a quantity field. */
        const val MAX_QUANTITY_DIGITS = 6
    }
}
