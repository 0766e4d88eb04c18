/*
 * Tests the Profile tab end to end for employee 1. Monthly summaries are checked against sums
 * computed from the server's db rows, the detail sections against their data and empty states, and
 * the work list against both of its groupings. Further tests cover weight-based energy, photo
 * upload and choice of the primary photo (checked by reading drawn pixels), the order of the terms
 * page, logout, and a failed load. Each test calls openProfile first: it installs a Coil loader
 * that decodes on the main thread, then signs in and opens the tab. Expected text is built with
 * the app's own formatSom, groupedSteps and monthLabel, so the screen is compared with the data,
 * not with fixed strings.
 */
package uz.vizzano.tikuvchi

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.net.Uri
import android.provider.MediaStore
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasAnyDescendant
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipeDown
import androidx.compose.ui.test.swipeLeft
import androidx.test.ext.junit.runners.AndroidJUnit4
import coil3.ImageLoader
import coil3.SingletonImageLoader
import java.io.File
import java.time.LocalDate
import java.time.YearMonth
import kotlin.math.abs
import kotlinx.coroutines.Dispatchers
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import uz.vizzano.tikuvchi.core.format.formatSom
import uz.vizzano.tikuvchi.feature.profile.groupedSteps
import uz.vizzano.tikuvchi.feature.profile.monthLabel
import uz.vizzano.tikuvchi.feature.terms.sections
import uz.vizzano.tikuvchi.stub.double
import uz.vizzano.tikuvchi.stub.int
import uz.vizzano.tikuvchi.stub.obj
import uz.vizzano.tikuvchi.stub.str

/**
 * The Profile tab as aziza (employee 1) uses it. Expected figures come from the stand-in's rows,
 * whose dates follow today, so they hold on any day.
 */
@OptIn(ExperimentalTestApi::class)
@RunWith(AndroidJUnit4::class)
// Native graphics, so the test can see which photo is drawn as the avatar.
@GraphicsMode(GraphicsMode.Mode.NATIVE)
// Wider than 320 dp, a text field in a dialog never idles under Robolectric (robolectric#8460).
@Config(qualifiers = "w320dp-h891dp")
class ProfileTest {
    /**
     * Not annotated as a rule: it runs only inside the chain below, after the server has started.
     */
    val compose = mainActivityRule()

    @get:Rule
    val rules: RuleChain = serverThen(compose)

    private val db get() = TestServer.server.db

    /**
     * wait names the text that shows the tab has loaded; the failed-load test passes its error
     * text instead.
     */
    private fun openProfile(wait: String = "Davomat") {
        // Coil decodes on the main thread here: under native graphics a decode on a worker thread
        // can abort the run ("Class not found: java/nio/FloatBuffer", coil-kt/coil#3049).
        SingletonImageLoader.setUnsafe(
            ImageLoader.Builder(compose.activity).decoderCoroutineContext(Dispatchers.Main.immediate).build(),
        )
        // The loader is installed before sign-in, so the first avatar load already uses it.
        compose.signIn("aziza")
        tapDesc("Profil")
        see(wait)
    }

    private fun see(text: String) = compose.waitForText(text)
    /**
     * Asserts a single unmerged node whose whole text is exactly this, not a merged row that
     * merely contains it.
     */
    private fun seeExactly(text: String) = compose.onNodeWithText(text, useUnmergedTree = true).assertExists()
    private fun tap(text: String) = compose.onNodeWithText(text).performClick()
    private fun tapDesc(description: String) = compose.onNodeWithContentDescription(description).performClick()
    /**
     * Content descriptions in the top bar show which screen is on top; the section helper waits on
     * them.
     */
    private fun waitForDesc(description: String) = compose.waitUntil(10_000) {
        compose.onAllNodesWithContentDescription(description).fetchSemanticsNodes().isNotEmpty()
    }

    /** Employee 1's rows of [table] dated in [month]. */
    private fun rows(table: String, month: YearMonth) = db.table(table)
        .filter { it.int("employee_id") == 1 && it.str("date")!!.startsWith(month.toString()) }

    /**
     * A summary row's merged node must hold both its label and its value.
     */
    private fun row(label: String, summary: String) = compose.waitUntil(10_000) {
        compose.onAllNodes(hasText(label) and hasText(summary)).fetchSemanticsNodes().isNotEmpty()
    }

    /**
     * Sums employee 1's advances for the month and formats them as the screen does, followed by "
     * so'm".
     */
    private fun advances(month: YearMonth) = "${formatSom(rows("advances", month).sumOf { it.double("amount")!! })} so'm"

    private fun summaries(month: YearMonth) {
        // The month header is checked first, so the rows below are read for the right month.
        see(monthLabel(month))
        row("Avanslar", advances(month))
        row("Bajarilgan ishlar", "${formatSom(rows("tarification_logs", month).sumOf { it.double("amount_earned")!! })} so'm")
        // Each attendance row counts as one day.
        row("Davomat", "${rows("attendance", month).size} kun")
        // The history count adds salary changes and group changes for the month.
        row("Tarix", "${rows("salary_changes", month).size + rows("group_changes", month).size} ta o'zgarish")
        // Steps are summed over the month and grouped the way the app groups them.
        row("Faollik", "${rows("activity_days", month).sumOf { it.int("steps")!! }.groupedSteps()} qadam")
    }

    @Test
    fun profileShowsEmployeeForMonthAndAnotherMonth() {
        openProfile()
        see("Karimova Aziza Rustamovna")
        see("Tikuvchi · 1-sex")
        summaries(YearMonth.now())
        // Moves back one month; the same checks then run against last month's rows.
        tapDesc("Oldingi oy")
        summaries(YearMonth.now().minusMonths(1))
    }

    /** Opens [section] from the list, runs [check] and closes it (back arrow or system back). */
    private fun section(label: String, systemBack: Boolean = false, check: () -> Unit) {
        // The back arrow appearing shows the section has opened.
        tap(label)
        waitForDesc("Orqaga")
        check()
        if (systemBack) compose.runOnUiThread { compose.activity.onBackPressedDispatcher.onBackPressed() }
        else tapDesc("Orqaga")
        // Only the main profile shows the previous-month arrow, so this wait confirms the section
        // has closed.
        waitForDesc("Oldingi oy")
    }

    @Test
    fun sectionsOpenWithTheirDataOrEmptyState() {
        openProfile()
        section("Tarix") {
            see("3 500 000 so'm")
            // Switches to the group history, which names the group held before.
            tap("Guruhlar tarixi")
            see("Avval: 2-guruh")
        }
        section("Avanslar", systemBack = true) { see("Oylik avansi") }
        section("Davomat") { see("Keldi 08:02 · Ketdi —") }
        section("Faollik") { see("Sarflangan energiya") }
        // Three months back holds no seed rows at all.
        repeat(3) { tapDesc("Oldingi oy") }
        // With no rows three months back, the history summary reads 0 changes.
        row("Tarix", "0 ta o'zgarish")
        section("Tarix") {
            // The history tab chosen before stays chosen.
            see("Bu oy davomida bo'lim o'zgarmagan")
            tap("Oyliklar tarixi")
            see("Bu oy davomida oyliklar o'zgarmagan")
        }
        section("Avanslar") { see("Avans olinmagan") }
        section("Bajarilgan ishlar") { see("Bu oyda ish qaydi yo'q") }
        section("Davomat") { see("Bu oyda davomat qaydi yo'q") }
        section("Faollik") { see("Bu oyda harakat qayd etilmagan") }
    }

    @Test
    fun workGroupsByModelAndByDay() {
        openProfile()
        // The month's work list as the server answers it.
        val server = TestServer.server
        // Calls the same profile endpoint the app uses, with a new token for user 1, for today's
        // month.
        val request = Request.Builder().url(server.url + "api/profile?date=${LocalDate.now()}")
            .header("Authorization", "Bearer ${server.issueToken(1)}").build()
        val body = OkHttpClient().newCall(request).execute().body!!.string()
        // Each item of "works" has a model, an operation, a date, a quantity and an amount.
        val works = Json.parseToJsonElement(body).jsonObject["works"]!!.jsonArray.map { it.jsonObject }
        section("Bajarilgan ishlar") {
            // For each model, its header must show the total quantity of all its entries.
            for ((model, list) in works.groupBy { it.str("model")!! }) {
                see(model)
                compose.onNode(hasText(model) and hasText("${list.sumOf { it.int("quantity")!! }} dona")).assertExists()
            }
            val first = works.first()
            // Tapping a model expands it to show its operations.
            tap(first.str("model")!!)
            see(first.str("operation")!!)
            // "Kun" switches the grouping from model to day.
            tap("Kun")
            for ((day, list) in works.groupBy { it.str("date")!! }) {
                // A yyyy-MM-dd date split on "-" and reversed becomes the dd.MM.yyyy header.
                val shown = day.split("-").reversed().joinToString(".")
                see(shown)
                // Each day's header must show the sum of that day's amounts.
                compose.onNode(hasText(shown) and hasText("${formatSom(list.sumOf { it.double("amount")!! })} so'm")).assertExists()
            }
        }
    }

    @Test
    fun weightChangesCaloriesAndIsChecked() {
        openProfile()
        val days = rows("activity_days", YearMonth.now())
        // Without a weight the expected energy is total steps × 0.04: 10 000 steps give 400.
        val bySteps = (days.sumOf { it.int("steps")!! } * 0.04).toInt().groupedSteps()
        // With 70 kg the expected energy is km × 70 × 0.9: 5 km give 315.
        val byWeight = (days.sumOf { it.double("distance_km")!! } * 70 * 0.9).toInt().groupedSteps()
        section("Faollik") {
            see("Hisob qadamlar bo'yicha")
            seeExactly(bySteps)
            tapDesc("Vaznni o'zgartirish")
            val field = compose.onNode(hasSetTextAction())
            field.performTextInput("20")
            // 20 is outside 30 to 200, so the range hint shows and saving stays disabled.
            see("30-200 oralig'ida kiriting")
            compose.onNodeWithText("Saqlash").assertIsNotEnabled()
            field.performTextClearance()
            // 70 is the weight the byWeight figure above assumes.
            field.performTextInput("70")
            tap("Saqlash")
            see("Vazn: 70 kg")
            seeExactly(byWeight)
            tapDesc("Vaznni o'zgartirish")
            compose.onNode(hasSetTextAction()).performTextClearance()
            // Clearing the stored weight brings back the steps-based figure and the prompt to
            // enter a weight.
            tap("Tozalash")
            see("Aniqroq bo'lishi uchun vazningizni kiriting")
            seeExactly(bySteps)
        }
    }

    /**
     * Writes a solid 64×64 PNG to the cache dir, one file per colour, so each pick is a distinct
     * file.
     */
    private fun png(color: Int): Uri {
        val file = File(compose.activity.cacheDir, "photo$color.png")
        val bitmap = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888).apply { eraseColor(color) }
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        return Uri.fromFile(file)
    }

    /** Taps the add tile and answers the photo picker that the app started with [uri]. */
    private fun pick(uri: Uri) {
        tapDesc("Rasm qo'shish")
        // Lets the click start the picker, so the launch has been recorded before it is looked up.
        compose.waitForIdle()
        val activity = shadowOf(compose.activity)
        // Permission requests are started the same way.
        val picker = generateSequence { activity.nextStartedActivityForResult }
            .first { it.intent.action == MediaStore.ACTION_PICK_IMAGES }
        // Delivers RESULT_OK with the file's URI as the picker's answer, on the UI thread where
        // result callbacks run.
        compose.runOnUiThread { activity.receiveResult(picker.intent, Activity.RESULT_OK, Intent().setData(uri)) }
    }

    /** Waits until the centre of the node described as [description] is drawn in [color]. */
    private fun waitForColor(description: String, color: Int) = compose.waitUntil(10_000) {
        // Returning false keeps waitUntil polling while the node is not yet shown.
        val node = compose.onAllNodesWithContentDescription(description, useUnmergedTree = true).fetchSemanticsNodes()
            .firstOrNull() ?: return@waitUntil false
        val view = compose.activity.window.decorView
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        // The decor view is drawn on the UI thread into a fresh bitmap of its size.
        compose.runOnUiThread { view.draw(Canvas(bitmap)) }
        // Samples the pixel at the centre of the node's window bounds.
        val p = bitmap.getPixel(node.boundsInWindow.center.x.toInt(), node.boundsInWindow.center.y.toInt())
        // The summed channel difference must stay under 30: pure red against (250, 10, 5) gives 5
        // + 10 + 5 = 20, which passes.
        abs(Color.red(p) - Color.red(color)) + abs(Color.green(p) - Color.green(color)) + abs(Color.blue(p) - Color.blue(color)) < 30
    }

    /**
     * The primary badge is the text "Asosiy"; its presence must equal shown.
     */
    private fun waitForBadge(shown: Boolean) = compose.waitUntil(10_000) {
        compose.onAllNodesWithText("Asosiy", useUnmergedTree = true).fetchSemanticsNodes().isNotEmpty() == shown
    }

    @Test
    fun photosUploadBecomePrimaryAndDelete() {
        openProfile()
        tap("Tahrirlash")
        see("+998901112233")
        pick(png(Color.RED))
        // The first photo uploaded becomes primary and shows the badge.
        waitForBadge(true)
        pick(png(Color.BLUE))
        // Both uploads are stored on the server before the editor is left.
        compose.waitUntil(10_000) { db.table("profile_photos").size == 2 }
        tapDesc("Orqaga")
        // The first photo of the gallery is the avatar, in the header and in the bottom bar.
        waitForColor("Profil rasmi", Color.RED)
        waitForColor("Profil", Color.RED)
        // The avatar opens the viewer on it; the next page is made primary.
        tapDesc("Profil rasmi")
        see("1 / 2")
        // The viewer's pager is the node with a horizontal scroll range; swiping left shows the
        // second photo.
        compose.onNode(SemanticsMatcher.keyIsDefined(SemanticsProperties.HorizontalScrollAxisRange))
            .performTouchInput { swipeLeft() }
        see("2 / 2")
        // The second photo is not primary yet, so no badge shows on that page.
        waitForBadge(false)
        tap("Asosiy qilish")
        waitForBadge(true)
        tapDesc("Yopish")
        waitForColor("Profil rasmi", Color.BLUE)
        waitForColor("Profil", Color.BLUE)
        // Deleting the primary photo leaves one, which the server makes the avatar.
        tapDesc("Profil rasmi")
        see("2 / 2")
        tap("O'chirish")
        see("1 / 1")
        tapDesc("Yopish")
        waitForColor("Profil rasmi", Color.RED)
        // Only one photo is left on the server.
        assertEquals(1, db.table("profile_photos").size)
        // In the editor the selection goes with the deleted photo: the one left shows no actions.
        tap("Tahrirlash")
        pick(png(Color.GREEN))
        compose.waitUntil(10_000) { db.table("profile_photos").size == 2 }
        // Tapping the badge's tile selects that photo and brings up its delete action.
        tap("Asosiy")
        compose.waitUntil(10_000) { compose.onAllNodes(hasText("O'chirish") and hasClickAction()).fetchSemanticsNodes().isNotEmpty() }
        tap("O'chirish")
        // After the delete, no delete action remains, since the photo left is not selected.
        compose.waitUntil(10_000) { compose.onAllNodesWithText("O'chirish").fetchSemanticsNodes().isEmpty() }
        assertEquals(1, db.table("profile_photos").size)
    }

    @Test
    fun termsOpenFromMenuAndReadInOrder() {
        openProfile()
        tapDesc("Menyu")
        tap("Foydalanish shartlari")
        see("Oxirgi yangilanish")
        // Matches headings that start with a number, a dot and a space, such as "3. ".
        val numbered = Regex("^\\d+\\. ")
        val heading = SemanticsMatcher("numbered heading") { n ->
            n.config.getOrNull(SemanticsProperties.Text)?.any { numbered.containsMatchIn(it.text) } == true
        }
        // The list's id is pinned once, so every later scroll targets that same node.
        val listId = compose.onNode(hasScrollAction() and hasAnyDescendant(hasText("Oxirgi yangilanish", substring = true)))
            .fetchSemanticsNode().id
        val list = compose.onNode(SemanticsMatcher("terms list") { it.id == listId })
        val seen = mutableListOf<String>()
        // Reads down in steps shorter than the screen, so no heading is stepped over.
        for (step in 0 until 80) {
            // Headings are taken in top-to-bottom order, and each is added once, in the order
            // first seen.
            compose.onAllNodes(heading, useUnmergedTree = true).fetchSemanticsNodes()
                .sortedBy { it.boundsInRoot.top }.map { it.config[SemanticsProperties.Text].first().text }
                .forEach { if (it !in seen) seen += it }
            // Stops once the heading numbered sections.size + 1 is seen; with 7 sections that is
            // "8.".
            if (seen.any { it.startsWith("${sections.size + 1}.") }) break
            // Scrolls 300 px down per step, within the 80-step limit.
            list.performSemanticsAction(SemanticsActions.ScrollBy) { it(0f, 300f) }
        }
        // The headings must be the sections' titles in order, followed by the technologies
        // heading.
        assertEquals(sections.map { it.title } + "${sections.size + 1}. Ishlatilgan texnologiyalar", seen)
        // The heading numbers must run from 1 to sections.size + 1 with no gaps.
        assertEquals((1..sections.size + 1).toList(), seen.map { it.substringBefore('.').toInt() })
        tapDesc("Orqaga")
        waitForDesc("Menyu")
    }

    @Test
    fun logoutFromProfileMenu() {
        openProfile()
        tapDesc("Menyu")
        tap("Hisobdan chiqish")
        // The login field shows again after logout.
        compose.waitUntil(10_000) { compose.onAllNodes(hasSetTextAction() and hasText("Login")).fetchSemanticsNodes().isNotEmpty() }
        // No tokens are left on the server, so logout also ended the session there.
        assertTrue(TestServer.server.tokens.isEmpty())
    }

    @Test
    fun failedLoadRetriesAndPullRefreshes() {
        val employees = db.table("employees")
        val aziza = employees.first { it.int("id") == 1 }
        // Without employee 1's row the profile load fails; the same object is added back
        // afterwards.
        synchronized(db) { employees.remove(aziza) }
        openProfile(wait = "Ma'lumot topilmadi")
        synchronized(db) { employees.add(aziza) }
        // Retrying with the row restored loads the month's summaries.
        tap("Qayta urinish")
        summaries(YearMonth.now())
        // A new advance shows after pulling the list down.
        synchronized(db) {
            db.insert("advances", obj("employee_id" to 1, "date" to LocalDate.now().toString(), "amount" to 150000, "comment" to null))
        }
        // Pulling down the list that holds "Davomat" refreshes it.
        compose.onNode(hasScrollAction() and hasAnyDescendant(hasText("Davomat"))).performTouchInput { swipeDown() }
        // The expected total is recomputed from the db, so it now includes the 150 000 advance.
        row("Avanslar", advances(YearMonth.now()))
    }
}
