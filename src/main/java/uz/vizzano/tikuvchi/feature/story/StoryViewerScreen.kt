/*
 * Shows one person's stories fullscreen, one at a time. An index steps through group.stories, and
 * a progress fraction drives both the segmented bar and the advance to the next story. Images
 * advance on a coroutine timer in StoryViewerScreen. Videos play in an ExoPlayer owned by
 * StoryVideo, which reports its progress and its end back through callbacks. Taps step backward or
 * forward, a press pauses, and reply focus or an open overlay also pause. The footer shows a
 * viewer count on your own stories and reactions plus a reply field on others'. Each action goes
 * up as a callback with the current story.
 */
package uz.vizzano.tikuvchi.feature.story

import androidx.activity.compose.BackHandler
import androidx.annotation.OptIn
import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.semantics.selected
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.media3.common.MediaItem
import androidx.media3.common.Player
import androidx.media3.common.VideoSize
import androidx.media3.common.util.UnstableApi
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.ui.compose.PlayerSurface
import com.composables.icons.lucide.Check
import com.composables.icons.lucide.Eye
import com.composables.icons.lucide.Lucide
import com.composables.icons.lucide.SendHorizontal
import com.composables.icons.lucide.Trash2
import com.composables.icons.lucide.User
import com.composables.icons.lucide.X
import kotlinx.coroutines.delay
import uz.vizzano.tikuvchi.core.format.formatPersonName
import uz.vizzano.tikuvchi.core.ui.components.AppAsyncImage
import uz.vizzano.tikuvchi.domain.story.Story
import uz.vizzano.tikuvchi.domain.story.StoryGroup
import uz.vizzano.tikuvchi.domain.story.StoryMediaType
import uz.vizzano.tikuvchi.ui.theme.AppType
import uz.vizzano.tikuvchi.ui.theme.Palette
import uz.vizzano.tikuvchi.ui.theme.Radius
import uz.vizzano.tikuvchi.ui.theme.Sizing
import uz.vizzano.tikuvchi.ui.theme.Spacing

/**
 * Each image story lasts this long. With ProgressTickMs the image timer adds 50 / 5000 = 0.01 of
 * progress per tick, so about 100 ticks fill one segment.
 */
private const val ImageDurationMs = 5000
/**
 * The image timer and the video position polling share this tick, so both kinds of progress update
 * the bar at the same rate.
 */
private const val ProgressTickMs = 50L
/**
 * The sent-reply chip stays this long before onReplySentShown is called.
 */
private const val ReplySentToastMs = 1500L
/**
 * For this long after a group opens, onTap does nothing; ready becomes true when it ends.
 */
private const val TapGuardMs = 250L

/**
 * The six reactions offered in StoryReactionRow. A story's myReaction is matched against them by
 * string equality to mark the selected one.
 */
private val StoryQuickReactions = listOf(
    "\ud83d\udc4d",
    "\u2764\ufe0f",
    "\ud83d\ude02",
    "\ud83d\ude2e",
    "\ud83d\ude22",
    "\ud83d\ude4f",
)

private val ProgressHeight = 3.dp
private val ProgressGap = 3.dp
private val HeaderAvatarSize = 32.dp
private val ReactionSize = 40.dp
private val ReplySendSize = 36.dp
private val ReplySpinnerStroke = 2.dp
/**
 * Both gradients use this colour: the top one fades from it to transparent, the bottom one from
 * transparent to it.
 */
private val ScrimStrong = Color(0xA6000000)
private val TopScrimHeight = 160.dp
private val BottomScrimHeight = 280.dp
private val ViewerBackground = Color(0xFF000000)
private val ProgressTrack = Color(0x66FFFFFF)
private val FooterChip = Color(0x73000000)
private val SelectedReaction = Color(0x55FFFFFF)
private val ReplyFieldBackground = Color(0x59000000)
private val ReplyPlaceholder = Color(0xB3FFFFFF)

/**
 * Fullscreen story viewer. Rasm [ImageDurationMs] davomida ko'rsatilib,
 * keyingisiga o'tadi; video oxirigacha ijro etiladi. Chap yarmiga teginish —
 * oldingi, o'ng yarmiga — keyingi story; bosib turish — pauza. Oxirgi
 * story'dan keyin viewer yopiladi.
 */
@Composable
fun StoryViewerScreen(
    group: StoryGroup,
    startIndex: Int,
    isMine: Boolean,
    onClose: () -> Unit,
    onStoryShown: (Story) -> Unit,
    onReact: (Story, String) -> Unit,
    onReactionRemove: (Story) -> Unit,
    onDelete: (Story) -> Unit,
    onViewersClick: (Story) -> Unit,
    onReply: (Story, String) -> Unit,
    isReplySending: Boolean,
    replySent: Boolean,
    onReplySentShown: () -> Unit,
    overlayOpen: Boolean = false,
    modifier: Modifier = Modifier,
) {
    // An empty group draws nothing and calls no callback. After this check lastIndex is at least
    // 0, so the coerceIn below has a valid range.
    if (group.stories.isEmpty()) return
    // Keyed on the employee id, so a different group restarts at the clamped startIndex (7 with
    // three stories becomes 2). Recompositions within the same group keep the current position.
    var index by remember(group.employeeId) { mutableStateOf(startIndex.coerceIn(0, group.stories.lastIndex)) }
    // If the list shrinks while the same group is shown and the index falls outside it, nothing is
    // drawn.
    val story = group.stories.getOrNull(index) ?: return
    // Also keyed on the group, so the tap guard runs again for each newly shown group.
    var ready by remember(group.employeeId) { mutableStateOf(false) }

    // Ochilish paytidagi teginish darhol navigatsiya qilib yubormasin.
    LaunchedEffect(group.employeeId) {
        delay(TapGuardMs)
        ready = true
    }

    // Only the press handler sets this. It is true for the whole of any press, even a short tap,
    // and false again on release or cancel.
    var paused by remember { mutableStateOf(false) }
    // The draft belongs to one story: moving to another story starts with an empty field.
    var replyDraft by remember(story.id) { mutableStateOf("") }
    var replyFocused by remember { mutableStateOf(false) }
    // One pause signal for both media kinds. Holding, a focused reply field or an overlay reported
    // by the caller all stop the image timer and the video.
    val effectivePaused = paused || replyFocused || overlayOpen
    // Per story, so each new story starts its segment at zero. For videos the polled position
    // overwrites it; for images the timer does.
    var progress by remember(story.id) { mutableFloatStateOf(0f) }

    // Javob yuborilgach draft tozalanadi, chip biroz ko'rsatilib yopiladi.
    LaunchedEffect(replySent) {
        // Only a true value does any work; when replySent returns to false the effect restarts and
        // does nothing. Clearing the draft here leaves the field empty when it comes back in place
        // of the chip.
        if (replySent) {
            replyDraft = ""
            delay(ReplySentToastMs)
            onReplySentShown()
        }
    }

    // System back closes the whole viewer rather than stepping to an earlier story.
    BackHandler(onBack = onClose)

    // Reported once per story id, including the first story. It is reported again if the same
    // story comes back after navigating away.
    LaunchedEffect(story.id) { onStoryShown(story) }

    // After the last story there is nothing to show, so the viewer closes instead of wrapping.
    // Taps, the image timer and the video end event all lead here.
    fun goNext() {
        if (index < group.stories.lastIndex) {
            index += 1
        } else {
            onClose()
        }
    }

    // The first story has nothing before it, so this only rewinds the bar; for an image the timer
    // then counts from zero again.
    fun goPrevious() {
        if (index > 0) {
            index -= 1
        } else {
            progress = 0f
        }
    }

    // Rasm uchun avto-o'tkazish progress bilan; video davomiylikni
    // o'zi boshqaradi ([StoryVideo] ichidan onEnded).
    if (story.mediaType == StoryMediaType.Image) {
        // Restarts whenever the pause state flips. A pause ends the loop while progress is still
        // below 1, so the story does not advance. Resuming continues from the remembered progress:
        // paused at 0.40, the remaining 0.60 takes about 60 ticks, 3 s.
        LaunchedEffect(story.id, effectivePaused) {
            while (!effectivePaused && progress < 1f) {
                delay(ProgressTickMs)
                // Capped at 1 so the segment never overfills and the check below sees exactly 1.
                progress = (progress + ProgressTickMs / ImageDurationMs.toFloat()).coerceAtMost(1f)
            }
            if (progress >= 1f) goNext()
        }
    }

    Box(
        modifier = modifier
            .fillMaxSize()
            .background(ViewerBackground)
            .pointerInput(story.id, ready) {
                detectTapGestures(
                    // A hold only pauses: without this its release would also count as a tap and
                    // move to another story.
                    onLongPress = { },
                    onPress = {
                        paused = true
                        tryAwaitRelease()
                        paused = false
                    },
                    onTap = { offset ->
                        if (ready) {
                            // Split at the middle of the viewer's width. With a width of 1080 px,
                            // a tap at x = 400 goes back and a tap at x = 600 goes forward.
                            if (offset.x < size.width / 2f) goPrevious() else goNext()
                        }
                    },
                )
            },
    ) {
        // Drawn first so the gradients and controls sit on top. Video progress writes into the
        // same progress state as the image timer.
        StoryMedia(
            story = story,
            paused = effectivePaused,
            onVideoProgress = { progress = it },
            onVideoEnded = ::goNext,
        )

        // Yuqori va pastki gradient'lar — matn va tugmalar media ustida o'qilishi uchun.
        Box(
            Modifier
                .fillMaxWidth()
                .align(Alignment.TopCenter)
                .height(TopScrimHeight)
                .background(Brush.verticalGradient(listOf(ScrimStrong, Color.Transparent))),
        )
        Box(
            Modifier
                .fillMaxWidth()
                .align(Alignment.BottomCenter)
                .height(BottomScrimHeight)
                .background(Brush.verticalGradient(listOf(Color.Transparent, ScrimStrong))),
        )

        Column(
            modifier = Modifier
                .fillMaxSize()
                .statusBarsPadding(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            // The bar reads the same index and progress that drive navigation.
            ProgressBars(group.stories.size, index, progress)
            // Delete targets the story that is current at this composition.
            ViewerHeader(group, isMine, onClose, onDelete = { onDelete(story) })
            // Takes up the free height so the caption and footer sit at the bottom of the screen.
            Spacer(Modifier.weight(1f))
            story.caption?.let { caption ->
                Text(
                    text = caption,
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = Spacing.s4, vertical = Spacing.s3),
                    style = AppType.body,
                    color = Palette.textOnColor,
                )
            }
            // onReplySend passes the draft exactly as it is. The blank and sending checks happen
            // in ReplyInput.
            ViewerFooter(
                story = story,
                isMine = isMine,
                replyDraft = replyDraft,
                onReplyDraftChange = { replyDraft = it },
                onReplyFocusChange = { replyFocused = it },
                onReplySend = { onReply(story, replyDraft) },
                isReplySending = isReplySending,
                replySent = replySent,
                onReact = { onReact(story, it) },
                onReactionRemove = { onReactionRemove(story) },
                onViewersClick = { onViewersClick(story) },
            )
        }
    }
}

@Composable
private fun StoryMedia(
    story: Story,
    paused: Boolean,
    onVideoProgress: (Float) -> Unit,
    onVideoEnded: () -> Unit,
) {
    when (story.mediaType) {
        // Fit keeps the whole image visible, with the black background showing around it where the
        // shapes differ.
        StoryMediaType.Image -> AppAsyncImage(
            url = story.mediaUrl,
            contentDescription = story.caption,
            modifier = Modifier.fillMaxSize(),
            contentScale = ContentScale.Fit,
            prioritize = true,
        )

        // Only videos get the pause flag and report progress; the parent times images.
        StoryMediaType.Video -> StoryVideo(
            url = story.mediaUrl,
            paused = paused,
            onProgress = onVideoProgress,
            onEnded = onVideoEnded,
        )
    }
}

/** [PlayerSurface] is media3's @UnstableApi. */
@OptIn(UnstableApi::class)
@Composable
private fun StoryVideo(
    url: String,
    paused: Boolean,
    onProgress: (Float) -> Unit,
    onEnded: () -> Unit,
) {
    val context = LocalContext.current
    // One player per URL: a new URL builds a new player, and the effect below releases the old
    // one. Playback starts once the player is prepared unless the pause effect turns it off.
    val player = remember(url) {
        ExoPlayer.Builder(context).build().apply {
            setMediaItem(MediaItem.fromUri(url))
            prepare()
            playWhenReady = true
        }
    }
    // Videoning haqiqiy nisbatini onVideoSizeChanged orqali kuzatamiz va
    // PlayerSurface'ga `aspectRatio` sifatida beramiz.
    var videoAspect by remember(url) { mutableFloatStateOf(0f) }
    DisposableEffect(player) {
        val listener = object : Player.Listener {
            override fun onPlaybackStateChanged(state: Int) {
                // For videos, this end event is what moves to the next story; there is no timer
                // for them.
                if (state == Player.STATE_ENDED) onEnded()
            }

            override fun onVideoSizeChanged(videoSize: VideoSize) {
                // A 1080 × 1920 video gives 0.5625. A zero height gives 0, and the previous ratio
                // stays in place.
                val next =
                    if (videoSize.height > 0) videoSize.width.toFloat() / videoSize.height.toFloat() else 0f
                if (next > 0f) videoAspect = next
            }
        }
        player.addListener(listener)
        // The listener is removed from the old player, so its end event cannot advance a later
        // story; the player is released once its video leaves.
        onDispose {
            player.removeListener(listener)
            player.release()
        }
    }
    // Also runs on first composition, so a video opened while the viewer is paused does not start
    // playing.
    LaunchedEffect(paused) { player.playWhenReady = !paused }
    // Polls the position every tick as long as this player is in use. The loop is cancelled when
    // the composable leaves or the player changes.
    LaunchedEffect(player) {
        while (true) {
            // The duration is not positive until the media length is known, so no progress is
            // reported before then. At 3000 ms into a 12000 ms video, 0.25 is reported.
            val duration = player.duration
            if (duration > 0) onProgress((player.currentPosition.toFloat() / duration).coerceIn(0f, 1f))
            delay(ProgressTickMs)
        }
    }
    Box(
        modifier = Modifier.fillMaxSize(),
        contentAlignment = Alignment.Center,
    ) {
        PlayerSurface(
            player = player,
            modifier = if (videoAspect > 0f) {
                Modifier.aspectRatio(videoAspect)
            } else {
                Modifier.fillMaxSize()
            },
        )
    }
}

@Composable
private fun ProgressBars(count: Int, currentIndex: Int, progress: Float) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = Spacing.s3, vertical = Spacing.s2),
        horizontalArrangement = Arrangement.spacedBy(ProgressGap),
    ) {
        // Earlier stories show full and later ones empty. With 4 stories, currentIndex 2 and
        // progress 0.3, the segments are 1, 1, 0.3 and 0.
        repeat(count) { i ->
            val fraction = when {
                i < currentIndex -> 1f
                i == currentIndex -> progress
                else -> 0f
            }
            Box(
                modifier = Modifier
                    .weight(1f)
                    .height(ProgressHeight)
                    .clip(RoundedCornerShape(Radius.pill))
                    .background(ProgressTrack),
            ) {
                Box(
                    modifier = Modifier
                        .fillMaxWidth(fraction)
                        .height(ProgressHeight)
                        .clip(RoundedCornerShape(Radius.pill))
                        .background(Palette.textOnColor),
                )
            }
        }
    }
}

@Composable
private fun ViewerHeader(
    group: StoryGroup,
    isMine: Boolean,
    onClose: () -> Unit,
    onDelete: () -> Unit,
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = Spacing.s3, vertical = Spacing.s2),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(Spacing.s2),
    ) {
        Box(
            modifier = Modifier
                .size(HeaderAvatarSize)
                .clip(CircleShape)
                .background(Palette.surfaceSunken),
            contentAlignment = Alignment.Center,
        ) {
            // Read once into a local so the null check applies to the same value that is passed to
            // the image.
            val avatar = group.avatarUrl
            if (avatar != null) {
                AppAsyncImage(
                    url = avatar,
                    contentDescription = null,
                    modifier = Modifier.fillMaxSize(),
                    contentScale = ContentScale.Crop,
                    prioritize = true,
                )
            } else {
                Icon(
                    imageVector = Lucide.User,
                    contentDescription = null,
                    tint = Palette.textMuted,
                    modifier = Modifier.size(Sizing.iconSm),
                )
            }
        }
        // Your own stories show a fixed label instead of the group's formatted name.
        Text(
            text = if (isMine) "Siz" else group.name.formatPersonName(),
            style = AppType.body,
            color = Palette.textOnColor,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
            modifier = Modifier.weight(1f),
        )
        // Delete appears only on your own stories; close is always shown.
        if (isMine) {
            IconButton(Lucide.Trash2, "O'chirish", onDelete)
        }
        IconButton(Lucide.X, "Yopish", onClose)
    }
}

@Composable
private fun ViewerFooter(
    story: Story,
    isMine: Boolean,
    replyDraft: String,
    onReplyDraftChange: (String) -> Unit,
    onReplyFocusChange: (Boolean) -> Unit,
    onReplySend: () -> Unit,
    isReplySending: Boolean,
    replySent: Boolean,
    onReact: (String) -> Unit,
    onReactionRemove: () -> Unit,
    onViewersClick: () -> Unit,
) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            // Klaviatura ochilganda footer uning ustida qoladi.
            .imePadding()
            // Pastki qism navigatsiya paneli ostida qolmasin.
            .navigationBarsPadding()
            .padding(horizontal = Spacing.s4, vertical = Spacing.s3),
        verticalArrangement = Arrangement.spacedBy(Spacing.s2),
    ) {
        // Your own stories show only the viewer count. Reactions and replies appear only on other
        // people's stories.
        if (isMine) {
            ViewersChip(story.viewsCount, onViewersClick)
        } else {
            // Tanlangan reaksiyani qayta bosish uni olib tashlaydi.
            StoryReactionRow(
                selected = story.myReaction,
                onPick = { emoji ->
                    if (emoji == story.myReaction) onReactionRemove() else onReact(emoji)
                },
            )
            // While the sent flag is set, the chip replaces the field, so no new reply can be
            // typed until the caller clears the flag.
            if (replySent) {
                ReplySentChip()
            } else {
                ReplyInput(
                    value = replyDraft,
                    onValueChange = onReplyDraftChange,
                    onFocusChange = onReplyFocusChange,
                    onSend = onReplySend,
                    sending = isReplySending,
                )
            }
        }
    }
}

@Composable
private fun ViewersChip(count: Int, onClick: () -> Unit) {
    Row(
        modifier = Modifier
            .clip(RoundedCornerShape(Radius.pill))
            .background(FooterChip)
            .clickableNoRipple(onClick)
            .padding(horizontal = Spacing.s3, vertical = Spacing.s2),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(Spacing.s1),
    ) {
        Icon(
            imageVector = Lucide.Eye,
            contentDescription = "Kim ko'rgan",
            tint = Palette.textOnColor,
            modifier = Modifier.size(Sizing.iconSm),
        )
        Text(
            text = count.toString(),
            style = AppType.caption,
            color = Palette.textOnColor,
        )
    }
}

@Composable
private fun ReplyInput(
    value: String,
    onValueChange: (String) -> Unit,
    onFocusChange: (Boolean) -> Unit,
    onSend: () -> Unit,
    sending: Boolean,
) {
    // Both send paths check this, so onSend is never called with a blank draft or while a send is
    // running. Text made only of spaces counts as blank.
    val canSend = value.isNotBlank() && !sending
    // Matn va kursor bir xil oq rangda.
    val inputTextStyle = AppType.body.copy(color = Palette.textOnColor)
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(Radius.pill))
            .background(ReplyFieldBackground)
            .padding(start = Spacing.s4, end = Spacing.s1, top = Spacing.s1, bottom = Spacing.s1),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        BasicTextField(
            value = value,
            onValueChange = onValueChange,
            singleLine = true,
            enabled = !sending,
            textStyle = inputTextStyle,
            cursorBrush = SolidColor(Palette.textOnColor),
            keyboardOptions = KeyboardOptions(imeAction = ImeAction.Send),
            keyboardActions = KeyboardActions(onSend = { if (canSend) onSend() }),
            modifier = Modifier
                .weight(1f)
                .onFocusChanged { onFocusChange(it.isFocused) },
            decorationBox = { inner ->
                Box(contentAlignment = Alignment.CenterStart) {
                    // The placeholder shows only when the value is empty. A draft of spaces hides
                    // it even though sending stays disabled.
                    if (value.isEmpty()) {
                        Text("Javob yozing...", style = AppType.body, color = ReplyPlaceholder)
                    }
                    inner()
                }
            },
        )
        Box(
            modifier = Modifier
                .size(ReplySendSize)
                .clip(CircleShape)
                .background(if (canSend) Palette.primary600 else Color.Transparent)
                .clickableNoRipple { if (canSend) onSend() },
            contentAlignment = Alignment.Center,
        ) {
            // The spinner replaces the send icon for the whole send.
            if (sending) {
                CircularProgressIndicator(
                    modifier = Modifier.size(Sizing.iconSm),
                    color = Palette.textOnColor,
                    strokeWidth = ReplySpinnerStroke,
                )
            } else {
                Icon(
                    imageVector = Lucide.SendHorizontal,
                    contentDescription = "Yuborish",
                    tint = if (canSend) Palette.textOnColor else ReplyPlaceholder,
                    modifier = Modifier.size(Sizing.iconMd),
                )
            }
        }
    }
}

@Composable
private fun ReplySentChip() {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(Radius.pill))
            .background(ReplyFieldBackground)
            .padding(horizontal = Spacing.s4, vertical = Spacing.s3),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(Spacing.s2),
    ) {
        Icon(
            imageVector = Lucide.Check,
            contentDescription = null,
            tint = Palette.textOnColor,
            modifier = Modifier.size(Sizing.iconSm),
        )
        Text("Javob yuborildi", style = AppType.body, color = Palette.textOnColor)
    }
}

@Composable
private fun StoryReactionRow(selected: String?, onPick: (String) -> Unit) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(Radius.pill))
            .background(FooterChip)
            .padding(horizontal = Spacing.s2, vertical = Spacing.s1),
        horizontalArrangement = Arrangement.SpaceEvenly,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // One tappable circle per quick reaction. The highlight comes from string equality with
        // the story's current reaction, so at most one circle is selected.
        StoryQuickReactions.forEach { reaction ->
            val isSelected = reaction == selected
            Box(
                modifier = Modifier
                    .size(ReactionSize)
                    .clip(CircleShape)
                    .background(if (isSelected) SelectedReaction else Color.Transparent)
                    // The highlight is colour only, so the choice is also announced as selected.
                    .semantics { this.selected = isSelected }
                    .clickableNoRipple { onPick(reaction) },
                contentAlignment = Alignment.Center,
            ) {
                Text(text = reaction, style = AppType.h3Mobile)
            }
        }
    }
}

/**
 * The circle's size sets the touch area, which is larger than the icon drawn inside it.
 */
@Composable
private fun IconButton(icon: ImageVector, description: String, onClick: () -> Unit) {
    Box(
        modifier = Modifier
            .size(Sizing.controlMdTouch)
            .clip(CircleShape)
            .clickableNoRipple(onClick),
        contentAlignment = Alignment.Center,
    ) {
        Icon(
            imageVector = icon,
            contentDescription = description,
            tint = Palette.textOnColor,
            modifier = Modifier.size(Sizing.iconMd),
        )
    }
}

/**
 * Tap handling with no press indication. It is keyed on the lambda, so a new lambda instance
 * restarts detection. Every tappable control in the header and footer uses it.
 */
private fun Modifier.clickableNoRipple(onClick: () -> Unit): Modifier =
    pointerInput(onClick) { detectTapGestures { onClick() } }
