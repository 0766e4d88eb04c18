/*
 * Covers two tabs against seeded server data. The defects list is split into uncorrected and
 * corrected items with penalties, has an image viewer, a pull-to-refresh and push-triggered
 * reload, and an error state with retry. The daily rating shows a podium and rows, expands one row
 * at a time, opens a profile, switches dates and re-ranks after work is logged. Tests that need
 * more data insert rows straight into the server's db through addDefect and addLog, under
 * synchronized(db), since the server reads those tables on its own threads. The private rule
 * extensions at the end wrap the waits, scrolls and date picking the tests share.
 */
package uz.vizzano.tikuvchi

import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.AndroidComposeTestRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipeDown
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import dagger.hilt.android.EntryPointAccessors
import java.time.LocalDate
import java.time.format.DateTimeFormatter
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.annotation.Config
import uz.vizzano.tikuvchi.core.push.PushEvent
import uz.vizzano.tikuvchi.core.push.PushMessagingService
import uz.vizzano.tikuvchi.core.push.PushType
import uz.vizzano.tikuvchi.stub.int
import uz.vizzano.tikuvchi.stub.obj

/**
 * Defects (Aziza's seed: unfixed 1, 3, 4; fixed 2, 5, 6, over two pages) and the day's rating
 * (today: Dilnoza 61 150, Rustam 51 400, Aziza 50 400, Malika 32 100 so'm).
 */
@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w411dp-h891dp")
class DefectsRatingTest {
    /**
     * Not annotated as a rule: it runs only inside the chain below, after the server has started.
     */
    val compose = mainActivityRule()

    @get:Rule
    val rules: RuleChain = serverThen(compose)

    private val db get() = TestServer.server.db

    @Test
    fun defectsSplitIntoUnfixedAndFixedWithPenalties() {
        compose.signIn("aziza")
        compose.onNodeWithContentDescription("Nuqsonlar").performClick()
        compose.waitForText("Sport kostyumi")
        // Each tab's merged node holds its label and its count, 3 uncorrected and 3 corrected in
        // the seed.
        compose.onNode(hasText("To'g'irlanmagan") and hasText("3")).assertExists()
        compose.onNode(hasText("To'g'irlangan") and hasText("3")).assertExists()
        compose.waitForText("Nazarov Bekzod Ilhomovich")
        compose.scrollTo("-4 000 so'm") // defect 3: a penalty on Aziza for Malika's work
        compose.waitForText("Karimova Aziza Rustamovna")
        compose.scrollTo("-15 000 so'm")
        compose.waitForText("Ayollar ko'ylagi")
        // Switches to the corrected tab, whose cards also name the employee who corrected the
        // defect.
        compose.onNodeWithText("To'g'irlangan").performClick()
        compose.waitForText("To'g'irlagan xodim")
        compose.scrollTo("Aliyev Rustam Bahodirovich") // defect 6, fixed by Rustam
        compose.scrollTo("-12 000 so'm")
        compose.waitForText("To'langan")
        compose.waitForText("Tosheva Dilnoza Akmalovna")
    }

    @Test
    fun imageOpensFullScreen() {
        compose.signIn("aziza")
        compose.onNodeWithContentDescription("Nuqsonlar").performClick()
        compose.waitForText("Sport kostyumi")
        compose.onNodeWithContentDescription("Brak surati — kattalashtirish uchun bosing").performClick()
        compose.onNodeWithContentDescription("Brak surati — Sport kostyumi").assertExists()
        compose.onNodeWithContentDescription("Yopish").performClick()
        compose.onNodeWithContentDescription("Brak surati — Sport kostyumi").assertDoesNotExist()
    }

    @Test
    fun refreshAndQcFailPushShowDefectsAddedMeanwhile() {
        compose.signIn("aziza")
        compose.onNodeWithContentDescription("Nuqsonlar").performClick()
        compose.waitForText("Sport kostyumi")
        // The row is inserted after the list has loaded, so it shows only after a reload.
        addDefect("Cho'ntak tikish")
        // Pull-to-refresh on the scrollable list reloads it, and the uncorrected count goes from 3
        // to 4.
        compose.onNode(hasScrollToNodeAction()).performTouchInput { swipeDown() }
        compose.waitUntilExists(hasText("To'g'irlanmagan") and hasText("4"))
        compose.scrollTo("Cho'ntak tikish") // the newest, above the cards in view
        addDefect("Belbog' tikish")
        // Emits a QcFail event on the app's push bus, reached through the Hilt entry point; the
        // defects list reloads and the count reaches 5.
        EntryPointAccessors.fromApplication(ApplicationProvider.getApplicationContext(), PushMessagingService.PushEntryPoint::class.java)
            .pushEventBus().emit(PushEvent(PushType.QcFail))
        compose.waitUntilExists(hasText("To'g'irlanmagan") and hasText("5"))
        compose.scrollTo("Belbog' tikish")
    }

    @Test
    fun serverErrorShowsMessageAndRetryRecovers() {
        compose.signIn("aziza")
        // A broken row makes the server fail the list.
        val broken = synchronized(db) { db.insert("defects", obj("employee_id" to 1, "penalties" to listOf(1))) }
        compose.onNodeWithContentDescription("Nuqsonlar").performClick()
        compose.waitForText("Server Error")
        synchronized(db) { db.delete("defects", broken.int("id")!!) }
        // With the broken row gone, the retry button reloads the list successfully.
        compose.onNodeWithText("Qayta urinish").performClick()
        compose.waitForText("Sport kostyumi")
    }

    @Test
    fun ratingRanksTheDayHighlightsMeAndExpandsOneRowAtATime() {
        addLog(employeeId = 5, quantity = 10) // Nodira: 3 100 so'm, 5th
        compose.signIn("malika")
        compose.onNodeWithContentDescription("Reyting").performClick()
        compose.waitForText("Yusupova Malika")
        // podium requires the name, rank and amount in one clickable node, so a right value in the
        // wrong row does not pass.
        compose.onNode(podium("Tosheva Dilnoza", "1", "61 150 so'm")).assertExists()
        compose.onNode(podium("Aliyev Rustam", "2", "51 400 so'm")).assertExists()
        compose.onNode(podium("Karimova Aziza", "3", "50 400 so'm")).assertExists()
        compose.onNode(podium("Yusupova Malika", "4", "Siz", "32 100 so'm")).assertExists()
        compose.onNode(podium("Saidova Nodira", "5")).assertExists()
        // "Siz" marks only the signed-in user's row.
        compose.onNode(podium("Saidova Nodira", "Siz")).assertDoesNotExist()
        compose.onNodeWithText("Yusupova Malika").performClick()
        compose.waitForText("120 dona")
        compose.onNodeWithText("Saidova Nodira").performClick()
        compose.waitForText("10 dona")
        // Opening a second row collapses the first: its "120 dona" line is gone.
        compose.onNodeWithText("120 dona").assertDoesNotExist()
        compose.onNodeWithText("Saidova Nodira").performClick()
        // Tapping the open row again collapses it, leaving no "Bajarilgan ish" text anywhere in
        // the unmerged tree.
        compose.waitUntil(10_000) { compose.onAllNodesWithTextCount("Bajarilgan ish") == 0 }
    }

    @Test
    fun profileOpensFromARowHidingTheBottomBarAndBackClosesIt() {
        addLog(employeeId = 5, quantity = 10)
        compose.signIn("malika")
        compose.onNodeWithContentDescription("Reyting").performClick()
        compose.waitForText("Saidova Nodira")
        compose.onNodeWithText("Saidova Nodira").performClick()
        compose.onNodeWithText("Profilni ko'rish").performClick()
        compose.waitForText("Saidova Nodira Olimovna")
        compose.waitForText("1-sex")
        // The bottom bar is hidden while the profile is open and returns after back.
        compose.onNodeWithContentDescription("Asosiy").assertDoesNotExist()
        // Sends system back through the dispatcher on the UI thread, as a device back press would.
        compose.runOnUiThread { compose.activity.onBackPressedDispatcher.onBackPressed() }
        compose.waitUntil(10_000) { compose.onAllNodesWithTextCount("Saidova Nodira Olimovna") == 0 }
        compose.onNodeWithContentDescription("Asosiy").assertExists()
    }

    @Test
    fun anotherDateShowsThatDaysRankingOrTheEmptyState() {
        compose.signIn("aziza")
        compose.onNodeWithContentDescription("Reyting").performClick()
        compose.waitForText("Tosheva Dilnoza")
        // Today's date is on the picker button, so it is passed as the shown date.
        compose.pickDate(LocalDate.now(), LocalDate.now().minusDays(1))
        compose.waitForText("43 200 so'm") // yesterday Aziza leads: 50 × 430 + 70 × 310
        compose.onNode(podium("Karimova Aziza", "1")).assertExists()
        compose.onNode(podium("Tosheva Dilnoza", "4", "Siz")).assertDoesNotExist()
        // Yesterday the same user ranks 4th, and the row is not marked as the signed-in user's.
        compose.onNode(podium("Tosheva Dilnoza", "4")).assertExists()
        // Ten days back has no work logs, so the empty state shows.
        compose.pickDate(LocalDate.now().minusDays(1), LocalDate.now().minusDays(10))
        compose.waitForText("Bu kunda ish yozilmagan")
    }

    @Test
    fun loggingWorkMovesTheWorkerUp() {
        compose.signIn("malika")
        compose.onNodeWithContentDescription("Reyting").performClick()
        compose.waitForText("Yusupova Malika")
        compose.onNode(podium("Yusupova Malika", "4", "Siz")).assertExists()
        compose.onNodeWithContentDescription("Asosiy").performClick()
        compose.waitForText("Erkaklar shimi")
        compose.onNodeWithText("Erkaklar shimi").performClick()
        compose.waitForText("Bugungi ishlar")
        compose.scrollAndClick("Ish qo'shish")
        compose.pickOption("Kategoriyani tanlang", "Tikuv")
        compose.pickOption("Tarifikatsiyani tanlang", "A-216  Yeng ulash")
        compose.onNode(hasSetTextAction()).performTextInput("50") // 50 × 400: 52 100 so'm
        compose.scrollAndClick("Qo'shish")
        compose.waitForText("Qo'shildi")
        compose.onNodeWithContentDescription("Orqaga").performClick()
        compose.onNodeWithContentDescription("Reyting").performClick()
        compose.waitForText("52 100 so'm")
        // At 52 100 so'm the user passes 51 400 and stays below 61 150, so they rise to 2nd and
        // push the previous 2nd down to 3rd.
        compose.onNode(podium("Yusupova Malika", "2")).assertExists()
        compose.onNode(podium("Aliyev Rustam", "3")).assertExists()
    }

    /**
     * Adds an uncorrected defect for employee 1, dated today at 17:00, with no penalties and no
     * image.
     */
    private fun addDefect(workType: String) = synchronized(db) {
        db.insert(
            "defects",
            obj(
                "order_id" to 2, "employee_id" to 1, "otk_employee_id" to 6, "work_type" to workType,
                "has_image" to false, "created_at" to "${LocalDate.now()} 17:00:00", "penalties" to emptyList<Any>(),
            ),
        )
    }

    /** A log of [quantity] × "Yon chok tikish" (310 so'm) today. */
    private fun addLog(employeeId: Int, quantity: Int) = synchronized(db) {
        // Tarification 3 pays 310 so'm per piece, so 10 pieces earn 3 100 so'm.
        db.insert(
            "tarification_logs",
            obj("employee_id" to employeeId, "tarification_id" to 3, "date" to LocalDate.now().toString(), "quantity" to quantity),
        )
    }
}

/** A clickable podium column or rating row holding all of [texts]. */
private fun podium(vararg texts: String) = texts.fold(hasClickAction()) { m, t -> m and hasText(t) }

/**
 * Counts in the unmerged tree so text inside merged rows is found; it returns 0 rather than
 * throwing when nothing matches.
 */
private fun AndroidComposeTestRule<*, *>.onAllNodesWithTextCount(text: String) =
    onAllNodes(hasText(text), useUnmergedTree = true).fetchSemanticsNodes().size

@OptIn(ExperimentalTestApi::class)
private fun AndroidComposeTestRule<*, *>.waitUntilExists(matcher: SemanticsMatcher) = waitUntil(10_000) {
    onAllNodes(matcher).fetchSemanticsNodes().isNotEmpty()
}

private fun AndroidComposeTestRule<*, *>.scrollTo(text: String) {
    // onNode needs exactly one scrollable container. The scroll moves through the lazy list until
    // an item with the text is composed.
    onNode(hasScrollToNodeAction()).performScrollToNode(hasText(text))
}

/** Picks [date] instead of [shown] in the rating's date picker, typed in its input mode (en-US: MMddyyyy). */
private fun AndroidComposeTestRule<*, *>.pickDate(shown: LocalDate, date: LocalDate) {
    // The picker opens from its button, which shows the current date in dd.MM.yyyy.
    onNodeWithText(shown.format(DayFormat)).performClick()
    waitForText("Sanani tanlang")
    // Switches the picker to text input, so the date is typed instead of paged to month by month.
    withDialogClock { onNodeWithContentDescription("Switch to text input mode").performClick() }
    // MMddyyyy gives eight digits, month first, as the en-US input field expects.
    withDialogClock { onNode(hasSetTextAction()).performTextReplacement(date.format(DateTimeFormatter.ofPattern("MMddyyyy"))) }
    onNodeWithText("Tanlash").performClick()
    // The button's new text confirms the chosen date was taken.
    waitForText(date.format(DayFormat))
}

/**
 * The day format pickDate uses for the picker button's text, before and after the change.
 */
private val DayFormat = DateTimeFormatter.ofPattern("dd.MM.yyyy")

