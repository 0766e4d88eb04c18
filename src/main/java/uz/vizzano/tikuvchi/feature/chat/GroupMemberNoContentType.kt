package uz.vizzano.tikuvchi.feature.chat

/**
 * Default content type for a member item: none.
 */
object GroupMemberNoContentType : (Any?) -> Any? {
    /**
     * Every item maps to null, so all member rows share one content type.
     */
    override fun invoke(item: Any?): Any? = null
}
