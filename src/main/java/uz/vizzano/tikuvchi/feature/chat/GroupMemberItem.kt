/*
 * Looks up the member at index in items and passes it to MemberRow, along with a click lambda that
 * is kept across recompositions.
 */
package uz.vizzano.tikuvchi.feature.chat

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import uz.vizzano.tikuvchi.domain.chat.GroupMember

/** A member row, clickable only when [GroupMember.employeeId] is present. */
@Composable
fun LazyItemScope.GroupMemberItem(
    index: Int,
    items: List<GroupMember>,
    onMemberClick: (GroupMember) -> Unit,
) {
    // Throws if index is outside the bounds of items.
    val member = items[index]
    // Keyed on both the callback and the member, so the lambda is rebuilt only when either one
    // changes.
    val onClick = remember(onMemberClick, member) { { onMemberClick(member) } }
    MemberRow(member, if (member.employeeId != null) onClick else null)
}
