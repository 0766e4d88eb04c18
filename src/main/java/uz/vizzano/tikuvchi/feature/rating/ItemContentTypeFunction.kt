/*
 * Adapts a per-item content-type lambda into an index-based lookup over a fixed list.
 */
package uz.vizzano.tikuvchi.feature.rating

class ItemContentTypeFunction<T>(
    private val contentType: (T) -> Any?,
    private val items: List<T>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
