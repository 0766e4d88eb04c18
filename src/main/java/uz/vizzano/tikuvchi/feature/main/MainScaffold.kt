/*
 * Shows the signed-in user's main screen: an area of tabs with a floating bottom nav bar, and an
 * order detail screen that slides in over the tabs when an order is picked on the home tab. The
 * selected tab, the open order id and three "inner page open" flags use saved state, so they
 * survive configuration changes. The Chat, Rating and Profile routes report their inner pages back
 * through callbacks, and those flags hide the nav bar. A back press first closes the detail, then
 * returns to the home tab, then needs a second press to exit. An optional initialTab from outside
 * jumps to a tab once, and the caller is told through onInitialTabConsumed.
 */
package uz.vizzano.tikuvchi.feature.main

import android.app.Activity
import android.widget.Toast
import androidx.activity.compose.BackHandler
import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.AnimatedContentTransitionScope
import androidx.compose.animation.ContentTransform
import androidx.compose.animation.SizeTransform
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.core.tween
import androidx.compose.animation.slideInHorizontally
import androidx.compose.animation.slideOutHorizontally
import androidx.compose.animation.togetherWith
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.delay
import uz.vizzano.tikuvchi.core.ui.components.BottomNavItem
import uz.vizzano.tikuvchi.core.ui.components.FloatingBottomNav
import uz.vizzano.tikuvchi.domain.auth.AuthUser
import uz.vizzano.tikuvchi.feature.chat.ChatRoute
import uz.vizzano.tikuvchi.feature.defects.DefectsRoute
import uz.vizzano.tikuvchi.feature.home.HomeRoute
import uz.vizzano.tikuvchi.feature.orderdetail.OrderDetailRoute
import uz.vizzano.tikuvchi.feature.profile.ProfileRoute
import uz.vizzano.tikuvchi.feature.rating.RatingRoute
import uz.vizzano.tikuvchi.ui.theme.Motion
import uz.vizzano.tikuvchi.ui.theme.Palette

/**
 * Length of the window after a first back press in which a second press finishes the activity. The
 * LaunchedEffect below clears the flag when the window ends.
 */
private const val BackToExitWindowMs = 2000L

/**
 * Divides the width for the parallax shift of the screen behind the detail. With content 1080 px
 * wide, the background moves -1080 / 4 = -270 px instead of the full width.
 */
private const val DetailParallaxDivisor = 4

val mainTabContentBottomPadding: Dp = 88.dp

@Composable
fun MainScaffold(
    user: AuthUser,
    initialTab: MainTab? = null,
    onInitialTabConsumed: () -> Unit = {},
    onLogout: () -> Unit,
) {
    // Tanlangan tab va ochiq buyurtma ekran aylanganda ham saqlanadi.
    var selectedKey by rememberSaveable { mutableStateOf(MainTab.Home.key) }
    // Ikki marta back bosilganda chiqish uchun "bir marta bosing" oynasi.
    var backPressedOnce by remember { mutableStateOf(false) }
    val context = LocalContext.current
    // Restarts whenever the flag changes. Setting it to true waits 2000 ms and then clears it. If
    // the flag becomes false sooner, the running wait is cancelled and the new run does nothing.
    LaunchedEffect(backPressedOnce) {
        if (backPressedOnce) {
            delay(BackToExitWindowMs)
            backPressedOnce = false
        }
    }
    // Null means no detail is shown. A non-null id drives the outer AnimatedContent and is passed
    // to OrderDetailRoute.
    var openOrderId by rememberSaveable { mutableStateOf<Int?>(null) }

    // Markaziy chat/profil/reyting ochiqligi — aylanganda ham saqlanadi.
    var chatOpen by rememberSaveable { mutableStateOf(false) }
    var profileOpen by rememberSaveable { mutableStateOf(false) }
    var ratingOpen by rememberSaveable { mutableStateOf(false) }
    // Tashqaridan tab parametri kelsa — o'sha tabga sakraymiz.
    LaunchedEffect(initialTab) {
        // Keyed on initialTab, so a given non-null value jumps only once until it changes. Any
        // open detail is closed so the chosen tab is actually visible.
        if (initialTab != null) {
            selectedKey = initialTab.key
            openOrderId = null
            onInitialTabConsumed()
        }
    }
    // The saved key is turned back into a MainTab here, so state is kept as a key rather than as
    // the tab itself.
    val selected = MainTab.fromKey(selectedKey)
    // Rebuilt only when the avatar URL changes. Only the Profile item carries the avatar, and
    // every other item gets null.
    val items = remember(user.avatarUrl) {
        MainTab.entries.map {
            BottomNavItem(
                key = it.key,
                label = it.label,
                icon = it.icon,
                avatarUrl = if (it == MainTab.Profile) user.avatarUrl else null,
            )
        }
    }
    // Tanlangan buyurtma markazda ochilsin: ochilish/yopilishda ekran yangisi o'ngdan
    // kiradi-yu chiqadi, fon esa chap tomonga biroz parallaks siljiydi.
    val detailTransition: AnimatedContentTransitionScope<Int?>.() -> ContentTransform = {
        (if (targetState != null) {
            // Opening (target non-null): the detail enters from a full width to the right while
            // the tabs drift a quarter width left. Closing mirrors this. SizeTransform(clip =
            // false) keeps the sliding content from being clipped to the container.
            slideInHorizontally(tween(Motion.normalMs)) { it } togetherWith
                slideOutHorizontally(tween(Motion.normalMs)) { -it / DetailParallaxDivisor }
        } else {
            slideInHorizontally(tween(Motion.normalMs)) { -it / DetailParallaxDivisor } togetherWith
                slideOutHorizontally(tween(Motion.normalMs)) { it }
        }) using SizeTransform(clip = false)
    }
    AnimatedContent(
        targetState = openOrderId,
        transitionSpec = detailTransition,
        label = "orderDetailTransition",
    ) { detailOrderId ->
        if (detailOrderId != null) {
            // While a detail is shown, back only clears openOrderId. The selected tab is left as
            // it was.
            BackHandler { openOrderId = null }
            Box(modifier = Modifier.fillMaxSize().background(Palette.surfaceApp)) {
                OrderDetailRoute(
                    orderId = detailOrderId,
                    onBack = { openOrderId = null },
                )
            }
        } else {
            // Asosiy tablar — ikki marta back bosilganda chiqish.
            BackHandler {
                // The order of the checks matters. From any tab other than Home, the first press
                // returns to Home. Only there do two presses within 2000 ms finish the activity.
                when {
                    // Asosiy tabda emas bo'lsa — avval asosiy tabga qaytamiz.
                    selectedKey != MainTab.Home.key -> {
                        selectedKey = MainTab.Home.key
                        // Clears the exit flag so the next press on Home starts a fresh two-press
                        // sequence.
                        backPressedOnce = false
                    }
                    // The context is cast with as?, so if it is not an Activity the second press
                    // does nothing.
                    backPressedOnce -> (context as? Activity)?.finish()
                    else -> {
                        backPressedOnce = true
                        // The first press on Home arms the flag and shows a short toast asking for
                        // one more press.
                        Toast.makeText(context, "Chiqish uchun yana bir marta bosing", Toast.LENGTH_SHORT).show()
                    }
                }
            }
            // The tab content and the nav bar share one Box, so the bar floats over the content at
            // the bottom center instead of taking its own layout space.
            Box(modifier = Modifier.fillMaxSize().background(Palette.surfaceApp)) {
                // Tabs fade — bottom nav sakrab o'zgarmaydi, pastga sirpanish yo'q.
                AnimatedContent(
                    targetState = selected,
                    transitionSpec = { fadeIn(tween(Motion.fastMs)) togetherWith fadeOut(tween(Motion.fastMs)) },
                    label = "mainTabContent",
                ) { target ->
                    when (target) {
                        // Picking an order sets openOrderId, which swaps the whole tab area for
                        // the detail screen.
                        MainTab.Home -> HomeRoute(
                            user,
                            onOrderClick = { openOrderId = it },
                        )

                        MainTab.Defects -> DefectsRoute()
                        // Chat, Rating and Profile each report whether an inner page is open,
                        // through callbacks that set the flags checked below.
                        MainTab.Chat -> ChatRoute(
                            user,
                            onConversationOpenChange = { chatOpen = it },
                        )

                        MainTab.Rating -> RatingRoute(
                            employeeId = user.employeeId,
                            onDetailOpenChange = { ratingOpen = it },
                        )

                        MainTab.Profile -> ProfileRoute(
                            onFullScreenChange = { profileOpen = it },
                            onLogout = onLogout,
                        )
                    }
                }
                // Chat, profil yoki reyting ichki sahifasi ochiq bo'lsa — pastki nav yashirinadi.
                if (!chatOpen && !profileOpen && !ratingOpen) {
                    // Shown only when none of the three flags is set. Selecting an item only
                    // updates selectedKey, which drives the fade between tabs.
                    FloatingBottomNav(
                        items = items,
                        selectedKey = selectedKey,
                        onSelect = { selectedKey = it },
                        modifier = Modifier.align(Alignment.BottomCenter),
                    )
                }
            }
        }
    }
}
