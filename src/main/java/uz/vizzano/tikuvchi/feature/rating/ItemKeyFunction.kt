/*
 * Turns a per-item key lambda into an index-to-key function over items.
 */
package uz.vizzano.tikuvchi.feature.rating

class ItemKeyFunction<T>(
    private val key: (T) -> Any,
    private val items: List<T>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
