package uz.vizzano.tikuvchi.feature.orderdetail

/**
 * Private, so visible only inside this file.
 */
private enum class SearchTarget { Category, Item }
