/*
 * Shows a full-screen panel that slides in to list a group's members. It has a top bar, a search
 * field that may appear, and then a loading skeleton, an empty state or a scrollable list.
 * GroupMembersScreen applies the caller's modifier and runs the horizontal enter and exit
 * animation from isOpen. It passes the rest of its arguments to GroupMembersContent, which picks
 * the body and handles system back. All state is hoisted: the caller supplies members, query,
 * count and the loading flag, and gets query edits, dismissal and member clicks back through
 * callbacks, so the screen itself never filters the list by query.
 */
package uz.vizzano.tikuvchi.feature.chat

import androidx.activity.compose.BackHandler
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.tween
import androidx.compose.animation.slideInHorizontally
import androidx.compose.animation.slideOutHorizontally
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import com.composables.icons.lucide.ArrowLeft
import com.composables.icons.lucide.Lucide
import com.composables.icons.lucide.Search
import com.composables.icons.lucide.User
import com.composables.icons.lucide.Users

import uz.vizzano.tikuvchi.core.format.formatPersonName
import uz.vizzano.tikuvchi.core.ui.components.AppAsyncImage
import uz.vizzano.tikuvchi.core.ui.components.AppTextField
import uz.vizzano.tikuvchi.core.ui.components.ShimmerBox
import uz.vizzano.tikuvchi.domain.chat.GroupMember
import uz.vizzano.tikuvchi.ui.theme.AppType
import uz.vizzano.tikuvchi.ui.theme.Motion
import uz.vizzano.tikuvchi.ui.theme.Palette
import uz.vizzano.tikuvchi.ui.theme.Radius
import uz.vizzano.tikuvchi.ui.theme.Sizing
import uz.vizzano.tikuvchi.ui.theme.Spacing

/**
 * Fixed number of placeholder rows drawn while loading, whatever count is.
 */
private const val SkeletonRows = 6
/**
 * The search field appears only when count is above this value, so 8 members hide it and 9 show
 * it.
 */
private const val SearchVisibleFrom = 8
private val AvatarSize = 44.dp
private val SkeletonNameHeight = 14.dp
private val SkeletonSubHeight = 11.dp
/**
 * Skeleton bar widths are fractions of the text column, not dp, so they scale with screen width.
 */
private const val SkeletonNameWidth = 0.6f
private const val SkeletonSubWidth = 0.35f
/**
 * Joins position and group (or department) into one subtitle line in MemberRow.
 */
private const val SubtitleSeparator = " · "

@Composable
fun GroupMembersScreen(
    isOpen: Boolean,
    members: List<GroupMember>,
    isLoading: Boolean,
    count: Int,
    query: String,
    groupName: String?,
    onDismiss: () -> Unit,
    onQueryChange: (String) -> Unit,
    onMemberClick: (GroupMember) -> Unit,
    modifier: Modifier = Modifier,
) {
    // Both slides use the full width as their offset (it), so the panel enters from the right edge
    // and leaves toward it, timed by Motion.normalMs.
    AnimatedVisibility(
        visible = isOpen,
        modifier = modifier,
        enter =
            slideInHorizontally(
                animationSpec = tween(durationMillis = Motion.normalMs),
                initialOffsetX = { it },
            ),
        exit =
            slideOutHorizontally(
                animationSpec = tween(durationMillis = Motion.normalMs),
                targetOffsetX = { it },
            ),
    ) {
        GroupMembersContent(
            members = members,
            isLoading = isLoading,
            count = count,
            query = query,
            groupName = groupName,
            onDismiss = onDismiss,
            onQueryChange = onQueryChange,
            onMemberClick = onMemberClick,
        )
    }
}

@Composable
private fun GroupMembersContent(
    members: List<GroupMember>,
    isLoading: Boolean,
    count: Int,
    query: String,
    groupName: String?,
    onDismiss: () -> Unit,
    onQueryChange: (String) -> Unit,
    onMemberClick: (GroupMember) -> Unit,
) {
    // Registered only while the content is composed, so system back calls onDismiss instead of
    // leaving the host screen; the panel closes only when the caller turns isOpen false.
    BackHandler(onBack = onDismiss)
    Column(
        modifier = Modifier.fillMaxSize().background(Palette.surfaceApp).statusBarsPadding(),
    ) {
        // count is replaced by null while loading or when it is zero or negative, so the bar hides
        // the member-count line instead of showing a stale value or "0 a'zo".
        MembersTopBar(
            groupName = groupName,
            count = if (!isLoading && count > 0) count else null,
            onBack = onDismiss,
        )
        // The field also stays visible whenever the query has text. This keeps a user who is
        // typing from losing the field even when count is at or below the threshold.
        if (query.isNotBlank() || count > SearchVisibleFrom) {
            AppTextField(
                value = query,
                onValueChange = onQueryChange,
                placeholder = "Ism yoki lavozim",
                leadingIcon = Lucide.Search,
                modifier = Modifier.padding(horizontal = Spacing.s4, vertical = Spacing.s2),
            )
        }
        when {
            // Loading is checked first, so the skeleton shows even if an older members list is
            // still passed in.
            isLoading -> MembersSkeleton()
            // The empty state is reached only after loading ends; a non-blank query switches it to
            // the "nobody found" variant.
            members.isEmpty() -> MembersEmpty(isSearch = query.isNotBlank())
            else ->
                LazyColumn(
                    modifier = Modifier.navigationBarsPadding(),
                    contentPadding = PaddingValues(bottom = Spacing.s6),
                ) {
                    // Item keys are built from each member's userId; LazyColumn requires unique
                    // keys, so two entries with the same userId in members would fail.
                    items(
                        count = members.size,
                        key = GroupMemberKeyAt({ it.userId }, members),
                        contentType = GroupMemberContentTypeAt(GroupMemberNoContentType, members),
                    ) { index ->
                        GroupMemberItem(index, members, onMemberClick)
                    }
                }
        }
    }
}

@Composable
private fun MembersTopBar(
    groupName: String?,
    count: Int?,
    onBack: () -> Unit,
) {
    Row(
        modifier =
            Modifier
                .fillMaxWidth()
                .background(Palette.surfaceCard)
                .padding(horizontal = Spacing.s3, vertical = Spacing.s2),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(Spacing.s2),
    ) {
        Box(
            modifier =
                Modifier
                    .size(Sizing.controlMdTouch)
                    .clip(CircleShape)
                    .clickable(onClick = onBack),
            contentAlignment = Alignment.Center,
        ) {
            Icon(
                imageVector = Lucide.ArrowLeft,
                contentDescription = "Orqaga",
                tint = Palette.textStrong,
                modifier = Modifier.size(Sizing.iconMd),
            )
        }
        Column(modifier = Modifier.weight(1f)) {
            // A null, empty or blank group name all fall back to the generic "A'zolar" title.
            Text(
                text = groupName.orEmpty().ifBlank { "A'zolar" },
                style = AppType.h3Mobile,
                color = Palette.textStrong,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
            // Rendered only for a positive count after loading, as decided by the caller of this
            // bar.
            if (count != null) {
                Text(
                    text = "$count a'zo",
                    style = AppType.caption,
                    color = Palette.textMuted,
                )
            }
        }
    }
}

@Composable
internal fun MemberRow(
    member: GroupMember,
    onClick: (() -> Unit)?,
) {
    // With a null onClick the row gets no click handling or ripple, so it can be shown read-only.
    val clickable = if (onClick != null) Modifier.clickable(onClick = onClick) else Modifier
    // The clickable modifier comes before padding, so the touch and ripple area covers the whole
    // padded row.
    Row(
        modifier =
            Modifier
                .fillMaxWidth()
                .then(clickable)
                .padding(horizontal = Spacing.s4, vertical = Spacing.s3),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(Spacing.s3),
    ) {
        MemberAvatar(member)
        Column(modifier = Modifier.weight(1f)) {
            Row(
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(Spacing.s2),
            ) {
                // weight with fill = false lets a long name shrink and ellipsize to leave room for
                // the badges without stretching short names.
                Text(
                    text = member.name.formatPersonName(),
                    style = AppType.body,
                    color = Palette.textStrong,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                    modifier = Modifier.weight(1f, fill = false),
                )
                // Both flags are checked on their own, so a member can show "Siz" and "Admin" side
                // by side.
                if (member.isMe) MemberBadge("Siz")
                if (member.isCreator) MemberBadge("Admin")
            }
            // group takes priority over department, and null parts are dropped: position "Master"
            // with group null and department "Sex 2" gives "Master · Sex 2". With no parts the
            // result is blank, becomes null, and no subtitle is drawn.
            val sub =
                listOfNotNull(member.position, member.group ?: member.department)
                    .joinToString(SubtitleSeparator)
                    .takeIf { it.isNotBlank() }
            if (sub != null) {
                Text(
                    text = sub,
                    style = AppType.caption,
                    color = Palette.textMuted,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
            }
        }
    }
}

@Composable
private fun MemberBadge(text: String) {
    Text(
        text = text,
        style = AppType.overline,
        color = Palette.primary600,
        modifier =
            Modifier
                .clip(RoundedCornerShape(Radius.pill))
                .background(Palette.primary100)
                .padding(horizontal = Spacing.s2, vertical = Spacing.s1),
    )
}

@Composable
private fun MemberAvatar(member: GroupMember) {
    // The circle clip is applied to the box, so both the cropped photo and the fallback icon sit
    // inside the same 44 dp circle on a sunken background.
    Box(
        modifier =
            Modifier
                .size(AvatarSize)
                .clip(CircleShape)
                .background(Palette.surfaceSunken),
        contentAlignment = Alignment.Center,
    ) {
        val url = member.avatarUrl
        // Only a null URL selects the placeholder user icon.
        if (url != null) {
            AppAsyncImage(
                url = url,
                contentDescription = null,
                modifier = Modifier.fillMaxSize(),
                contentScale = ContentScale.Crop,
            )
        } else {
            Icon(
                imageVector = Lucide.User,
                contentDescription = null,
                tint = Palette.textMuted,
                modifier = Modifier.size(Sizing.iconMd),
            )
        }
    }
}

@Composable
private fun MembersSkeleton() {
    Column(modifier = Modifier.padding(horizontal = Spacing.s4, vertical = Spacing.s3)) {
        repeat(SkeletonRows) {
            // Each placeholder row uses the same avatar size and s3 gap as MemberRow, so the
            // layout does not jump when real rows replace it.
            Row(
                modifier = Modifier.fillMaxWidth().padding(vertical = Spacing.s3),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // Clip is applied after size on the shimmer, so the shimmer is drawn as a circle
                // matching the avatar.
                ShimmerBox(modifier = Modifier.size(AvatarSize).clip(CircleShape))
                Spacer(Modifier.width(Spacing.s3))
                Column(modifier = Modifier.weight(1f)) {
                    ShimmerBox(
                        modifier = Modifier.fillMaxWidth(SkeletonNameWidth).height(SkeletonNameHeight),
                    )
                    Spacer(Modifier.height(Spacing.s2))
                    ShimmerBox(
                        modifier = Modifier.fillMaxWidth(SkeletonSubWidth).height(SkeletonSubHeight),
                    )
                }
            }
        }
    }
}

@Composable
private fun MembersEmpty(isSearch: Boolean) {
    // Fills the remaining height and centers the icon and message vertically with s3 between them.
    Column(
        modifier = Modifier.fillMaxSize().padding(Spacing.s6),
        verticalArrangement = Arrangement.spacedBy(Spacing.s3, Alignment.CenterVertically),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // isSearch picks both the icon and the message, telling an empty search result apart from
        // a group that has no members.
        Icon(
            imageVector = if (isSearch) Lucide.Search else Lucide.Users,
            contentDescription = null,
            tint = Palette.textMuted,
            modifier = Modifier.size(Sizing.iconXl),
        )
        Text(
            text = if (isSearch) "Hech kim topilmadi" else "A'zolar ro'yxati hozircha mavjud emas",
            style = AppType.body,
            color = Palette.textMuted,
            textAlign = TextAlign.Center,
        )
    }
}
