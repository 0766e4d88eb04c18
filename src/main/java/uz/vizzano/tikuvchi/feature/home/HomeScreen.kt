/*
 * Renders the home tab: a dark earnings card with today's total and the user's name, a header with
 * an order count, a search field, and then exactly one of loading skeletons, an error with retry,
 * an empty or no-match message, or the order cards. HomeRoute collects HomeUiState from the Hilt
 * view model, starts it, wraps the screen in pull-to-refresh and routes query edits, retries and
 * refreshes back to the view model. Everything below HomeRoute is stateless: it reads one state
 * snapshot and only raises callbacks. Tapping an order leaves the screen through onOrderClick with
 * that order's id.
 */
package uz.vizzano.tikuvchi.feature.home

import androidx.compose.foundation.background
import androidx.compose.foundation.border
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
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.hilt.lifecycle.viewmodel.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.composables.icons.lucide.ChevronRight
import com.composables.icons.lucide.Lucide
import com.composables.icons.lucide.Package
import com.composables.icons.lucide.Search
import com.composables.icons.lucide.Wallet
import uz.vizzano.tikuvchi.core.format.formatQuantity
import uz.vizzano.tikuvchi.core.format.formatSom
import uz.vizzano.tikuvchi.core.ui.components.AppPullToRefresh
import uz.vizzano.tikuvchi.core.ui.components.AppTextField
import uz.vizzano.tikuvchi.core.ui.components.SecondaryButton
import uz.vizzano.tikuvchi.core.ui.components.ShimmerBox
import uz.vizzano.tikuvchi.core.ui.components.shimmerBackgroundOnDark
import uz.vizzano.tikuvchi.domain.auth.AuthUser
import uz.vizzano.tikuvchi.domain.work.OrderStatus
import uz.vizzano.tikuvchi.domain.work.WorkOrder
import uz.vizzano.tikuvchi.feature.main.mainTabContentBottomPadding
import uz.vizzano.tikuvchi.ui.theme.AppType
import uz.vizzano.tikuvchi.ui.theme.Palette
import uz.vizzano.tikuvchi.ui.theme.Radius
import uz.vizzano.tikuvchi.ui.theme.Sizing
import uz.vizzano.tikuvchi.ui.theme.Spacing

/**
 * Card and chip colours are fixed ARGB literals private to this file, so unlike the Palette
 * entries they are not shared with other screens and do not change when the theme tokens change.
 */
private val CardBackground = Palette.neutral950
private val CardLabelColor = Color(0xFF9BA1AF)
private val CardIconBackground = Color(0xFF2A2E38)
private val BrandYellow = Color(0xFFF5C518)
/**
 * StatusChip picks one of these two colours from the order's OrderStatus; Unknown falls back to a
 * neutral palette grey.
 */
private val StatusTailoringBg = Color(0xFF2F80ED)
private val StatusPendingBg = Color(0xFFE8590C)

@Composable
fun HomeRoute(
    user: AuthUser,
    onOrderClick: (orderId: Int) -> Unit,
    viewModel: HomeViewModel = hiltViewModel(),
) {
    // The delegated state is collected with lifecycle awareness, so collection pauses while the
    // screen is not at least started, and every new HomeUiState triggers recomposition of the tree
    // below.
    val state by viewModel.state.collectAsStateWithLifecycle()
    // Home leaves composition while an order is open, so this reloads on the way back and the
    // totals follow the work logged there.
    LaunchedEffect(viewModel) { viewModel.start() }
    // The refresh indicator is driven by isRefreshing, a separate flag from isLoading, which only
    // controls the skeleton and shimmer placeholders below.
    AppPullToRefresh(
        isRefreshing = state.isRefreshing,
        onRefresh = viewModel::onRefresh,
    ) {
        HomeScreen(
            state = state,
            user = user,
            onQueryChange = viewModel::onQueryChange,
            onOrderClick = onOrderClick,
            onRetry = viewModel::onRetry,
        )
    }
}

@Composable
private fun HomeScreen(
    state: HomeUiState,
    user: AuthUser,
    onQueryChange: (String) -> Unit,
    onOrderClick: (orderId: Int) -> Unit,
    onRetry: () -> Unit,
) {
    // Every row is a lazy item with a key, and spacedBy(s3) sets the gap between them. The bottom
    // content padding comes from the main feature instead of a local Spacing token, so the last
    // card can scroll past the value that feature sets.
    LazyColumn(
        modifier = Modifier
            .fillMaxSize()
            .background(Palette.surfaceApp)
            .statusBarsPadding()
            .padding(top = Spacing.s2),
        contentPadding = PaddingValues(
            start = Spacing.s4,
            top = Spacing.s3,
            end = Spacing.s4,
            bottom = mainTabContentBottomPadding,
        ),
        verticalArrangement = Arrangement.spacedBy(Spacing.s3),
    ) {
        // Fixed string keys let the card, header and search field keep their identity across
        // recompositions, separately from the order items keyed by id.
        item(key = "earnings") {
            EarningsCard(
                totalEarnedToday = state.totalEarnedToday,
                holderName = user.displayName,
                isLoading = state.isLoading,
            )
        }
        item(key = "list-header") {
            // The count is read from visibleOrders, the same list rendered at the bottom, so the
            // number in the header matches the cards shown.
            ListHeader(count = state.visibleOrders.size)
        }
        item(key = "search") {
            // A controlled field: its text always comes back from state.query, and each keystroke
            // goes to onQueryChange. It stays visible in the loading, error and empty states too.
            AppTextField(
                value = state.query,
                onValueChange = onQueryChange,
                placeholder = "Qidirish: buyurtma, submodel, ID...",
                leadingIcon = Lucide.Search,
            )
        }

        // Only the first matching branch renders, so the order of checks matters: loading beats an
        // error, an error beats both empty checks, and if isEmpty and isSearchEmpty were both true
        // the no-orders message would win.
        if (state.isLoading) {
            item(key = "loading") { LoadingBlock() }
        } else if (state.error != null) {
            item(key = "error") { ErrorBlock(message = state.error, onRetry = onRetry) }
        } else if (state.isEmpty) {
            item(key = "empty") { MessageBlock("Sizga hozircha buyurtma yo'q") }
        } else if (state.isSearchEmpty) {
            item(key = "search-empty") { MessageBlock("Hech narsa topilmadi") }
        } else {
            // orderId is the item key, so it must be unique within visibleOrders, because
            // LazyColumn rejects duplicate keys at runtime.
            items(state.visibleOrders, key = { it.orderId }) { order ->
                OrderCard(order = order, onClick = { onOrderClick(order.orderId) })
            }
        }
    }
}

/**
 * While isLoading is true, only the amount is swapped for a shimmer bar. The brand row, the labels
 * and the holder's name stay in place, so the card keeps the same height in both states.
 */
@Composable
private fun EarningsCard(
    totalEarnedToday: Double,
    holderName: String,
    isLoading: Boolean,
) {
    val shape = RoundedCornerShape(Radius.xxl)
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .clip(shape)
            .background(CardBackground)
            .padding(Spacing.s5),
    ) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.Top,
        ) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                // A plain yellow square with no content serves as the brand mark beside the text.
                Box(
                    modifier = Modifier
                        .size(Spacing.s6)
                        .clip(RoundedCornerShape(Radius.xs))
                        .background(BrandYellow),
                )
                Spacer(Modifier.width(Spacing.s2))
                Text(
                    text = "VIZZANO",
                    style = AppType.overline,
                    color = Palette.textOnColor,
                )
            }
            Box(
                modifier = Modifier
                    .size(Sizing.controlMdTouch)
                    .clip(RoundedCornerShape(Radius.sm))
                    .background(CardIconBackground),
                contentAlignment = Alignment.Center,
            ) {
                // The wallet icon is decorative, so a null contentDescription keeps accessibility
                // services from announcing it.
                Icon(
                    imageVector = Lucide.Wallet,
                    contentDescription = null,
                    modifier = Modifier.size(Sizing.iconMd),
                    tint = Palette.textOnColor,
                )
            }
        }

        Spacer(Modifier.height(Spacing.s5))
        Text(
            text = "BUGUNGI DAROMAD",
            style = AppType.overline,
            color = CardLabelColor,
        )
        Spacer(Modifier.height(Spacing.s1))
        if (isLoading) {
            // A fixed 140dp width gives the placeholder roughly the footprint of the amount text
            // that replaces it.
            Box(
                modifier = Modifier
                    .width(140.dp)
                    .height(Spacing.s8)
                    .clip(RoundedCornerShape(Radius.xs))
                    .shimmerBackgroundOnDark(),
            )
        } else {
            // Both texts are bottom-aligned, and the smaller unit is then lifted by Spacing.s1 so
            // it sits near the baseline of the large amount rather than below it.
            Row(verticalAlignment = Alignment.Bottom) {
                Text(
                    text = formatSom(totalEarnedToday),
                    style = AppType.kpiMobile,
                    color = Palette.textOnColor,
                )
                Spacer(Modifier.width(Spacing.s1))
                Text(
                    text = "so'm",
                    style = AppType.bodySmall,
                    color = CardLabelColor,
                    modifier = Modifier.padding(bottom = Spacing.s1),
                )
            }
        }

        Spacer(Modifier.height(Spacing.s5))
        Text(
            text = "KARTA EGASI",
            style = AppType.overline,
            color = CardLabelColor,
        )
        Spacer(Modifier.height(Spacing.s1))
        // Kotlin's uppercase() is locale-invariant, so the name is upper-cased the same way on
        // every device, and a long name is cut to one line with an ellipsis.
        Text(
            text = holderName.uppercase(),
            style = AppType.label,
            color = Palette.textOnColor,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
        )
    }
}

@Composable
private fun ListHeader(count: Int) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(top = Spacing.s2),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(
            text = "Buyurtmalar ro'yxati",
            style = AppType.h3Mobile,
            color = Palette.textStrong,
        )
        Text(
            text = "$count ta",
            style = AppType.bodySmall,
            color = Palette.textMuted,
        )
    }
}

/**
 * The whole card is one tap target. clip comes before clickable so the ripple stays inside the
 * rounded shape, and clickable comes before padding so the padded edge also responds to taps.
 */
@Composable
private fun OrderCard(order: WorkOrder, onClick: () -> Unit) {
    val shape = RoundedCornerShape(Radius.xxl)
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .clip(shape)
            .background(Palette.surfaceCard)
            .border(Sizing.borderWidth, Palette.borderSubtle, shape)
            .clickable(onClick = onClick)
            .padding(Spacing.s4),
    ) {
        Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
            Box(
                modifier = Modifier
                    .size(Sizing.controlLgTouch)
                    .clip(RoundedCornerShape(Radius.md))
                    .background(Palette.surfaceSunken),
                contentAlignment = Alignment.Center,
            ) {
                Icon(Lucide.Package, null, modifier = Modifier.size(Sizing.iconMd), tint = Palette.textMuted)
            }
            Spacer(Modifier.width(Spacing.s3))
            // weight(1f) gives the text column whatever width the icon box and chevron leave,
            // which keeps the chevron at the end and lets long names ellipsize.
            Column(modifier = Modifier.weight(1f)) {
                Text(
                    text = order.name,
                    style = AppType.h3Mobile,
                    color = Palette.textStrong,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
                Spacer(Modifier.height(Spacing.s1))
                Text(
                    text = buildString {
                        // The submodel is optional. With submodelName "A1" the line is "A1", two
                        // spaces, the formatted quantity and " dona". With null it starts directly
                        // with the quantity.
                        order.submodelName?.let { append(it).append("  ") }
                        append(formatQuantity(order.quantity)).append(" dona")
                    },
                    style = AppType.bodySmall,
                    color = Palette.textMuted,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
            }
            Spacer(Modifier.width(Spacing.s2))
            Icon(Lucide.ChevronRight, null, modifier = Modifier.size(Sizing.iconMd), tint = Palette.textPlaceholder)
        }

        Spacer(Modifier.height(Spacing.s4))
        Text(
            text = "Bugungi daromad",
            style = AppType.caption,
            color = Palette.textMuted,
        )
        Spacer(Modifier.height(Spacing.s1))
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Row(verticalAlignment = Alignment.Bottom) {
                Text(
                    text = formatSom(order.todayEarned),
                    style = AppType.h3Mobile,
                    color = Palette.success600,
                )
                Spacer(Modifier.width(Spacing.s1))
                Text(
                    text = "so'm",
                    style = AppType.caption,
                    color = Palette.success600,
                    modifier = Modifier.padding(bottom = 2.dp),
                )
            }
            // Can render nothing at all, in which case the row shows only the earned amount at its
            // start.
            StatusChip(order)
        }
    }
}

@Composable
private fun StatusChip(order: WorkOrder) {
    // The chip is skipped when the label is blank. Its text comes from statusLabel while its
    // colour comes from status, so the two are not derived from each other.
    if (order.statusLabel.isBlank()) return
    // The when has no else branch, so it must cover every OrderStatus value, and a new status will
    // not compile until it is given a colour here.
    val background = when (order.status) {
        OrderStatus.Tailoring -> StatusTailoringBg
        OrderStatus.Pending -> StatusPendingBg
        OrderStatus.Unknown -> Palette.neutral500
    }
    Text(
        text = order.statusLabel,
        style = AppType.label,
        color = Palette.textOnColor,
        maxLines = 1,
        modifier = Modifier
            .clip(RoundedCornerShape(Radius.full))
            .background(background)
            .padding(horizontal = Spacing.s3, vertical = Spacing.s2),
    )
}

@Composable
private fun LoadingBlock() {
    // All skeletons live inside a single lazy item, and s3 spacing repeats the list's own gap so
    // the placeholders line up with where the real cards will appear.
    Column(verticalArrangement = Arrangement.spacedBy(Spacing.s3)) {
        repeat(SkeletonCardCount) { OrderCardSkeleton() }
    }
}

/**
 * Shape-accurate placeholder for [OrderCard]: icon square + title + subtitle on
 * one row, "Bugungi daromad" caption + earned/status chip on the next — so the
 * list holds its geometry while fetching.
 */
@Composable
private fun OrderCardSkeleton() {
    val shape = RoundedCornerShape(Radius.xxl)
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .clip(shape)
            .background(Palette.surfaceCard)
            .border(Sizing.borderWidth, Palette.borderSubtle, shape)
            .padding(Spacing.s4),
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            ShimmerBox(Modifier.size(Sizing.controlLgTouch), cornerRadius = Radius.md)
            Spacer(Modifier.width(Spacing.s3))
            Column(modifier = Modifier.weight(1f)) {
                // Inside the weighted column these fractions are of the column's width, so the
                // title bar is shorter than the subtitle bar, like typical text.
                ShimmerBox(Modifier.fillMaxWidth(0.6f), height = Spacing.s5)
                Spacer(Modifier.height(Spacing.s2))
                ShimmerBox(Modifier.fillMaxWidth(0.8f))
            }
        }

        Spacer(Modifier.height(Spacing.s4))
        ShimmerBox(Modifier.fillMaxWidth(0.35f), height = Spacing.s4)
        Spacer(Modifier.height(Spacing.s2))
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            ShimmerBox(Modifier.fillMaxWidth(0.3f), height = Spacing.s6)
            ShimmerBox(
                Modifier.fillMaxWidth(0.55f),
                height = Sizing.controlMdTouch,
                cornerRadius = Radius.full,
            )
        }
    }
}

@Composable
private fun MessageBlock(text: String) {
    // Centres a single muted line with large vertical padding. Both the no-orders message and the
    // no-match message use it.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = Spacing.s12),
        contentAlignment = Alignment.Center,
    ) {
        Text(text = text, style = AppType.body, color = Palette.textMuted)
    }
}

@Composable
private fun ErrorBlock(message: String, onRetry: () -> Unit) {
    // Shows the error text from state as given, and the retry button calls onRetry without
    // clearing the message itself.
    Column(
        modifier = Modifier.fillMaxWidth().padding(vertical = Spacing.s10),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Text(text = message, style = AppType.body, color = Palette.textPrimary)
        Spacer(Modifier.height(Spacing.s4))
        SecondaryButton(text = "Qayta urinish", onClick = onRetry)
    }
}

/**
 * Number of OrderCardSkeleton placeholders that LoadingBlock draws while the first load is
 * running.
 */
private const val SkeletonCardCount = 3
