/*
 * Composable lambdas for the order detail screen. The three LazyItemScope values fill one
 * lazy-list slot with a loading block or an empty-state message. The three ColumnScope values draw
 * shimmer placeholders in the shape of the title, header card and details card, and must be
 * invoked inside a Column. Each is a top-level val, so every caller shares a single lambda
 * instance.
 */
package uz.vizzano.tikuvchi.feature.orderdetail

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier

import uz.vizzano.tikuvchi.core.ui.components.ShimmerBox
import uz.vizzano.tikuvchi.ui.theme.Radius
import uz.vizzano.tikuvchi.ui.theme.Sizing
import uz.vizzano.tikuvchi.ui.theme.Spacing

/**
 * Content for a lazy-list item while data is loading; it delegates entirely to LoadingBlock.
 */
val loadingItem: @Composable LazyItemScope.() -> Unit = {
            LoadingBlock()
}

/**
 * Empty state for today's work; the Uzbek text reads "No work has been recorded yet today".
 */
val noWorkTodayItem: @Composable LazyItemScope.() -> Unit = {
            MessageBlock(text = "Bugun hali ish qayd etilmagan")
}

/**
 * Empty state scoped to the current order; the text reads "No work has been recorded for this
 * order yet".
 */
val noWorkForOrderItem: @Composable LazyItemScope.() -> Unit = {
            MessageBlock(text = "Bu buyurtma bo'yicha hali ish qayd etilmagan")
}

// Skeleton shown while the title block is loading
val titleSkeleton: @Composable ColumnScope.() -> Unit = {
                    ShimmerBox(modifier = Modifier.fillMaxWidth(fraction = 0.5f), height = Spacing.s5)
                    Spacer(modifier = Modifier.height(Spacing.s2))
                    ShimmerBox(modifier = Modifier.fillMaxWidth(fraction = 0.7f), height = Spacing.s8)
}

// Skeleton for the header card: icon, two text lines and a full-width field
val headerCardSkeleton: @Composable ColumnScope.() -> Unit = {
                        Row(
                            verticalAlignment = Alignment.CenterVertically,
                        ) {
                            // Square placeholder for the leading icon, sized to the large touch
                            // control.
                            ShimmerBox(modifier = Modifier.size(Sizing.controlLgTouch), cornerRadius = Radius.md)
                            Spacer(modifier = Modifier.width(Spacing.s3))
                            // weight(1f) gives the text lines the width left after the icon and
                            // spacer. Their fractions apply to that remainder: with 200dp left,
                            // the lines are 120dp and 170dp.
                            Column(modifier = Modifier.weight(1f)) {
                                ShimmerBox(modifier = Modifier.fillMaxWidth(fraction = 0.6f), height = Spacing.s5)
                                Spacer(modifier = Modifier.height(Spacing.s2))
                                // No height is passed, so this line uses ShimmerBox's default
                                // height.
                                ShimmerBox(modifier = Modifier.fillMaxWidth(fraction = 0.85f))
                            }
                        }
                        Spacer(modifier = Modifier.height(Spacing.s4))
                        ShimmerBox(modifier = Modifier.fillMaxWidth(), height = Sizing.fieldHeight, cornerRadius = Radius.full)
}

// Skeleton for the details card: title, chips, blocks and a trailing button
val detailsCardSkeleton: @Composable ColumnScope.() -> Unit = {
                        ShimmerBox(modifier = Modifier.fillMaxWidth(fraction = 0.75f), height = Spacing.s6)
                        Spacer(modifier = Modifier.height(Spacing.s3))
                        Row {
                            // Row measures each unweighted child against the width still free. If
                            // the row is 300dp and the spacer is 8dp, this chip is 105dp and the
                            // next gets half of 187dp, about 94dp.
                            ShimmerBox(modifier = Modifier.fillMaxWidth(fraction = 0.35f), height = Spacing.s8, cornerRadius = Radius.full)
                            Spacer(modifier = Modifier.width(Spacing.s2))
                            ShimmerBox(modifier = Modifier.fillMaxWidth(fraction = 0.5f), height = Spacing.s8, cornerRadius = Radius.full)
                        }
                        Spacer(modifier = Modifier.height(Spacing.s3))
                        ShimmerBox(modifier = Modifier.fillMaxWidth(), height = Spacing.s16, cornerRadius = Radius.md)
                        Spacer(modifier = Modifier.height(Spacing.s2))
                        Row(
                            modifier = Modifier.fillMaxWidth(),
                        ) {
                            // Equal weights split the row width, minus the spacer, evenly between
                            // the two blocks.
                            ShimmerBox(modifier = Modifier.weight(1f), height = Spacing.s16, cornerRadius = Radius.md)
                            Spacer(modifier = Modifier.width(Spacing.s2))
                            ShimmerBox(modifier = Modifier.weight(1f), height = Spacing.s16, cornerRadius = Radius.md)
                        }
                        Spacer(modifier = Modifier.height(Spacing.s3))
                        Row(
                            modifier = Modifier.fillMaxWidth(),
                            horizontalArrangement = Arrangement.End,
                        ) {
                            // As the only child, the button takes 40% of the full row width, and
                            // Arrangement.End pins it to the trailing edge.
                            ShimmerBox(modifier = Modifier.fillMaxWidth(fraction = 0.4f), height = Sizing.controlMdTouch, cornerRadius = Radius.full)
                        }
}
