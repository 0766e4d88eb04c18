package uz.vizzano.tikuvchi

import android.os.Looper
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.AndroidComposeTestRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performImeAction
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextReplacement
import androidx.test.ext.junit.runners.AndroidJUnit4
import java.time.LocalDate
import java.time.format.DateTimeFormatter
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import uz.vizzano.tikuvchi.stub.int
import uz.vizzano.tikuvchi.stub.with

/** Home (today's orders) and the order detail, where work is logged. Aziza's seed: 50 400 so'm today. */
@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w411dp-h891dp")
class WorkTest {
    val compose = mainActivityRule()

    @get:Rule
    val rules: RuleChain = serverThen(compose)

    private val day = DateTimeFormatter.ofPattern("dd.MM.yyyy")

    @Test
    fun homeShowsEarningsAndOrdersAndSearchNarrowsThem() {
        compose.signIn("aziza")
        compose.waitForText("50 400") // 40 × 430 + 120 × 160 + 35 × 400
        compose.onNodeWithText("4 ta").assertExists()
        compose.onNodeWithText("Ayollar ko'ylagi").assertExists()
        compose.search("kamzul") // a submodel of "Maktab formasi"
        compose.waitForText("1 ta")
        compose.onNodeWithText("Maktab formasi").assertExists()
        compose.onNodeWithText("Ayollar ko'ylagi").assertDoesNotExist()
        compose.search("xyz")
        compose.waitForText("Hech narsa topilmadi")
        compose.onNodeWithText("0 ta").assertExists()
    }

    @Test
    fun workLoggedByDialogAndFormShowsUnderTodayAndHistoryAndRaisesHomeEarnings() {
        compose.openOrder("Ayollar ko'ylagi")
        compose.onNodeWithText("2 ta").assertExists()
        // 12 more pieces of "Yoqa tikish" (40 today, 430 so'm each): the dialog updates today's log.
        compose.withDialogClock { compose.onAllNodesWithText("O'zgartirish")[0].performClick() }
        compose.withDialogClock { compose.quantityField("40").performTextReplacement("52") }
        compose.waitForText("22 360 so'm")
        compose.onNodeWithText("Saqlash").performClick()
        compose.waitForText("52 dona")
        compose.waitForText("O'zgartirildi")
        compose.mainClock.advanceTimeBy(5_000) // the snackbar leaves the form's button free
        // 5 pieces of "Tugma qadash" (100 so'm each) through the form.
        compose.onNodeWithText("Ish qo'shish").performClick()
        compose.pickOption("Kategoriyani tanlang", "Pardozlash")
        compose.pickOption("Tarifikatsiyani tanlang", "C-106  Tugma qadash")
        compose.quantityField("0").performTextReplacement("5")
        compose.waitForText("500 so'm")
        compose.scrollAndClick("Qo'shish")
        compose.waitForText("3 ta")
        compose.onNode(hasScrollToNodeAction()).performScrollToNode(hasText("5 dona"))
        compose.onNodeWithText("Tugma qadash").assertExists()
        compose.onNode(hasScrollToNodeAction()).performScrollToNode(hasText("Tarix"))
        compose.onNodeWithText("Tarix").performClick()
        compose.onNodeWithText(LocalDate.now().format(day)).performClick()
        compose.waitForText("52 dona  ·  09:15")
        compose.waitForText("5 dona  ·  ")
        assertEquals(21, TestServer.server.db.table("tarification_logs").size)
        compose.onNodeWithContentDescription("Orqaga").performClick()
        compose.waitForText("56 060") // 50 400 + 12 × 430 + 5 × 100
    }

    @Test
    fun editingAPastLogChangesItsAmount() {
        compose.openOrder("Ayollar ko'ylagi")
        compose.onNodeWithText("Tarix").performClick()
        compose.onNodeWithText(LocalDate.now().minusDays(1).format(day)).performClick()
        compose.waitForText("21 500 so'm") // yesterday: 50 × 430
        compose.withDialogClock { compose.onNodeWithContentDescription("O'zgartirish").performClick() }
        compose.withDialogClock { compose.quantityField("50").performTextReplacement("10") }
        compose.onNodeWithText("Saqlash").performClick()
        compose.waitForText("4 300 so'm")
        assertEquals(10, TestServer.server.db.find("tarification_logs", 11)!!.int("quantity"))
    }

    @Test
    fun reopenedOrderStartsAfreshWithTheServersLogs() {
        compose.openOrder("Ayollar ko'ylagi")
        compose.waitForText("40 dona")
        compose.onNodeWithText("Tarix").performClick()
        compose.onNodeWithContentDescription("Orqaga").performClick()
        val db = TestServer.server.db
        synchronized(db) { db.update("tarification_logs", 1) { it.with("quantity" to 45) } }
        compose.onNodeWithText("Ayollar ko'ylagi").performClick()
        compose.waitForText("45 dona") // on the today tab again
    }

    @Test
    fun emptyOrZeroQuantityIsRefusedAndServerRejectionShowsItsMessage() {
        compose.openOrder("Ayollar ko'ylagi")
        compose.withDialogClock { compose.onAllNodesWithText("O'zgartirish")[0].performClick() }
        compose.withDialogClock {
            compose.quantityField("40").performTextReplacement("")
            compose.onNode(hasSetTextAction()).performImeAction()
        }
        compose.waitForText("Miqdorni kiriting")
        compose.onNodeWithText("Bekor").performClick()
        // Zero through the form (a dialog showing "0" and its error never idles under Robolectric),
        // on "Yoqa tikish", logged today (log 1, 40 pieces): refused before sending.
        compose.scrollAndClick("Ish qo'shish")
        compose.pickOption("Kategoriyani tanlang", "Tikuv")
        compose.pickOption("Tarifikatsiyani tanlang", "A-101  Yoqa tikish")
        compose.quantityField("0").performTextReplacement("0")
        compose.onNode(hasSetTextAction()).performImeAction()
        compose.waitForText("Sonini kiriting")
        val db = TestServer.server.db
        assertEquals(20, db.table("tarification_logs").size)
        assertEquals(40, db.find("tarification_logs", 1)!!.int("quantity"))
        // The log passes to another worker meanwhile: the server refuses with 422.
        synchronized(db) { db.update("tarification_logs", 1) { it.with("employee_id" to 2) } }
        compose.quantityField("0").performTextReplacement("45")
        compose.scrollAndClick("Qo'shish")
        compose.waitForText("Bu yozuv sizniki emas")
        assertEquals(40, db.find("tarification_logs", 1)!!.int("quantity"))
    }
}

private fun AndroidComposeTestRule<*, *>.search(query: String) =
    onNode(hasSetTextAction()).performTextReplacement(query)

private fun AndroidComposeTestRule<*, *>.openOrder(name: String) {
    signIn("aziza")
    waitForText(name)
    onNodeWithText(name).performClick()
    waitForText("Bugungi ishlar")
}

/** The quantity field showing [shown], its value or placeholder. */
private fun AndroidComposeTestRule<*, *>.quantityField(shown: String) = onNode(hasSetTextAction() and hasText(shown))

/**
 * Runs [action] (opening a dialog with a text field, or typing in one) with the clock driven by
 * hand for a few frames. Under Robolectric, when Compose drives the clock itself while such a
 * dialog changes, the dialog's root can stay pending layout without end and never get idle.
 */
internal fun AndroidComposeTestRule<*, *>.withDialogClock(action: () -> Unit) {
    mainClock.autoAdvance = false
    action()
    repeat(40) {
        mainClock.advanceTimeByFrame()
        shadowOf(Looper.getMainLooper()).idle()
    }
    mainClock.autoAdvance = true
}

/** Scrolls the list to the node with [text] and clicks it. */
internal fun AndroidComposeTestRule<*, *>.scrollAndClick(text: String) {
    onNode(hasScrollToNodeAction()).performScrollToNode(hasText(text))
    onNodeWithText(text).performClick()
}

/** Opens the dropdown showing [placeholder] and picks [option]. */
internal fun AndroidComposeTestRule<*, *>.pickOption(placeholder: String, option: String) {
    scrollAndClick(placeholder)
    waitForText(option)
    scrollAndClick(option)
}
