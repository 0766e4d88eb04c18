package uz.vizzano.tikuvchi.feature.orderdetail

/**
 * Content type for the today section list items; always null.
 */
internal object TodaySectionContentType : (Any?) -> Nothing? {
    /**
     * Every item gets the same null type, whatever its value.
     */
    override fun invoke(item: Any?): Nothing? = null
}
