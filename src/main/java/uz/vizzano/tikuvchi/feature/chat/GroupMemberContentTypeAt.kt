package uz.vizzano.tikuvchi.feature.chat

import uz.vizzano.tikuvchi.domain.chat.GroupMember

/** Maps an item index to the content type of the member at that index. */
class GroupMemberContentTypeAt(
    private val contentType: (GroupMember) -> Any?,
    private val items: List<GroupMember>,
) : (Int) -> Any? {
    /**
     * Same bounds rule as the key lookup; the type may be null.
     */
    override fun invoke(index: Int): Any? = contentType(items[index])
}
