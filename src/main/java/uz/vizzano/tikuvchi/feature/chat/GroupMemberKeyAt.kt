package uz.vizzano.tikuvchi.feature.chat

import uz.vizzano.tikuvchi.domain.chat.GroupMember

/** Maps an item index to the key of the member at that index. */
class GroupMemberKeyAt(
    private val key: (GroupMember) -> Any,
    private val items: List<GroupMember>,
) : (Int) -> Any {
    /**
     * Index must be within items, else IndexOutOfBoundsException is thrown.
     */
    override fun invoke(index: Int): Any = key(items[index])
}
