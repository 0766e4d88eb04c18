package uz.vizzano.tikuvchi.feature.rating

/**
 * Content-type function that ignores its argument and returns null for every item.
 */
object NoContentType : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? = null
}
