/*
 * Adapts a key function taking index and item into a lookup that takes only an index into items.
 */
package uz.vizzano.tikuvchi.feature.chat

class ItemsIndexedKey(
    private val key: (Int, Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = key(index, items[index])
}
