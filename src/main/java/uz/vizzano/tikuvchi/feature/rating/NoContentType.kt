package uz.vizzano.tikuvchi.feature.rating

/**
 * Key function that ignores its argument and returns null for every item.
 */
object NoItemKey : (Any?) -> Nothing? {
    override fun invoke(_ignored: Any?): Nothing? = null
}
