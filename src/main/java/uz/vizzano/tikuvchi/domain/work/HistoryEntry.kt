package uz.vizzano.tikuvchi.domain.work

/** One history row: a log together with the item it belongs to, so it can be edited. */
data class HistoryEntry(
    val item: WorkItem,
    val log: WorkLog,
)
