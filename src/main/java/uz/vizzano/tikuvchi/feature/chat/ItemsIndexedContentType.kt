/*
 * Reads items at the index, so an out-of-range index throws, then reports null content type.
 */
package uz.vizzano.tikuvchi.feature.chat

class ItemsIndexedContentType(
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        items[index]
        return null
    }
}
