package uz.vizzano.tikuvchi.feature.orderdetail

import uz.vizzano.tikuvchi.domain.work.WorkItem

/** Passes a click on one item to the add-click callback. */
internal class TodaySectionAddClick(
    private val callbacks: OrderDetailCallbacks,
    private val item: WorkItem
) : () -> Unit {
    /**
     * Each call reports the item fixed at construction time.
     */
    override fun invoke() {
        callbacks.onAddClick(item)
    }
}
