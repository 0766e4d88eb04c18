package uz.vizzano.tikuvchi.feature.orderdetail

/**
 * Internal, so AddWorkForm.kt can use it.
 */
internal enum class SearchTarget { Category, Item }
