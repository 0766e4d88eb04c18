/*
 * Robolectric tests of sign-in and session handling through MainActivity against TestServer: a
 * successful login with its tabs and avatar, each refusal the login screen shows, remember-me
 * across a restart, logout, tabs chosen by push intents, and back-press handling. restart()
 * imitates a new process by closing the current scenario, loading a fresh TokenStore from storage,
 * copying its token and user into the app's shared TokenStore by reflection and launching a new
 * scenario, kept in relaunched and closed after the test. tryLogin fills text fields by index, so
 * it depends on the username field coming before the password field.
 */
package uz.vizzano.tikuvchi

import android.content.Intent
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import androidx.test.platform.app.InstrumentationRegistry
import java.util.Base64
import kotlinx.coroutines.flow.MutableStateFlow
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.shadows.ShadowToast
import uz.vizzano.tikuvchi.core.storage.TokenStore
import uz.vizzano.tikuvchi.domain.auth.AuthUser
import uz.vizzano.tikuvchi.stub.with

@RunWith(AndroidJUnit4::class)
class SessionTest {
    val compose = mainActivityRule()

    @get:Rule
    val rules: RuleChain = serverThen(compose)

    private val app = ApplicationProvider.getApplicationContext<TikuvchiApp>()
    private var relaunched: ActivityScenario<MainActivity>? = null

    @After
    fun closeRelaunched() { relaunched?.close() }

    /**
     * A restart: the old activity goes, the session singleton is read again from storage as a new
     * process reads it, and MainActivity starts anew (new ViewModels) with [intent].
     */
    @Suppress("UNCHECKED_CAST")
    private fun restart(intent: Intent = Intent(app, MainActivity::class.java)) {
        // The rule's scenario is closed first, and any earlier relaunch too, so a second restart
        // in one test leaves a single activity.
        compose.activityRule.scenario.close()
        relaunched?.close()
        // A fresh TokenStore loads what was stored; its values are copied by private field name,
        // so renaming token or _user in TokenStore breaks this helper.
        val stored = TokenStore(app)
        fun field(name: String) = TokenStore::class.java.getDeclaredField(name).apply { isAccessible = true }
        field("token").set(app.tokenStore, stored.token)
        (field("_user").get(app.tokenStore) as MutableStateFlow<AuthUser?>).value = stored.user.value
        relaunched = ActivityScenario.launch(intent)
    }

    private fun tryLogin(username: String, password: String = "tikuv123") {
        for ((i, text) in listOf(username, password).withIndex()) {
            // Clearing before typing makes each call replace the previous attempt's text instead
            // of appending to it.
            compose.onAllNodes(hasSetTextAction())[i].performTextClearance()
            compose.onAllNodes(hasSetTextAction())[i].performTextInput(text)
        }
        compose.onNodeWithText("Kirish").performClick()
    }

    @Test
    fun tailorSignsInAndLandsOnHomeWithFiveTabs() {
        val avatar = TestServer.server.storeMedia(Base64.getDecoder().decode(RedPng), "image/png")
        // Employee 1 gets the stored image's URL as avatar_url before signing in, so the session's
        // user carries it.
        TestServer.server.db.update("employees", 1) { it.with("avatar_url" to avatar) }
        compose.waitForText("Hisobingizga kiring")
        compose.signIn("aziza")
        // Exactly five nodes with the Tab role make up the bottom bar.
        compose.onAllNodes(SemanticsMatcher.expectValue(SemanticsProperties.Role, Role.Tab)).assertCountEquals(5)
        // The Profile item holds the avatar and keeps its label whether or not the image has loaded.
        for (tab in listOf("Nuqsonlar", "Chat", "Reyting", "Profil")) compose.onNodeWithContentDescription(tab).assertExists()
        assertEquals(avatar, app.tokenStore.user.value?.avatarUrl)
    }

    @Test
    fun loginShowsEachRefusal() {
        compose.waitForText("Kirish")
        tryLogin("aziza", "xato")
        compose.waitForText("Login yoki parol noto'g'ri")
        // With the password cleared, the login button is disabled.
        compose.onAllNodes(hasSetTextAction())[1].performTextClearance()
        compose.onNodeWithText("Kirish").assertIsNotEnabled()
        // Both accounts below use the default password; each is refused with its own message, and
        // none leaves a signed-in user.
        tryLogin("nodira")
        compose.waitForText("Hisobingiz faol emas")
        tryLogin("bekzod")
        compose.waitForText("Bu ilova faqat tikuvchilar uchun")
        assertNull(app.tokenStore.user.value)
        // The eye shows the typed password, and hides it again.
        compose.onNode(hasSetTextAction() and hasText("tikuv123")).assertDoesNotExist()
        compose.onNodeWithContentDescription("Parolni ko'rsatish").performClick()
        compose.onNode(hasSetTextAction() and hasText("tikuv123")).assertExists()
    }

    @Test
    fun rememberMeDecidesWhetherRestartAsksAgain() {
        compose.waitForText("Kirish")
        // The click turns remember-me off for this sign-in, so the restart returns to login; the
        // next sign-in keeps the default, and its restart lands on home as that user.
        compose.onNodeWithText("Meni eslab qol").performClick()
        compose.signIn("aziza")
        restart()
        compose.waitForText("Hisobingizga kiring")
        compose.signIn("malika")
        restart()
        compose.waitForText("Asosiy")
        assertEquals("malika", app.tokenStore.user.value?.username)
    }

    @Test
    fun logoutReturnsToLogin() {
        compose.signIn("aziza")
        compose.onNodeWithContentDescription("Profil").performClick()
        compose.onNodeWithContentDescription("Menyu").performClick()
        compose.onNodeWithText("Hisobdan chiqish").performClick()
        compose.waitForText("Hisobingizga kiring")
        assertNull(app.tokenStore.token)
    }

    @Test
    fun pushIntentOpensItsTab() {
        compose.signIn("aziza")
        // The push_type extra on the launch intent picks the starting tab; the later onNewIntent
        // switches tabs in the running activity.
        restart(Intent(app, MainActivity::class.java).putExtra("push_type", "qc_fail"))
        compose.waitForText("Nuqsonlar")
        relaunched!!.onActivity {
            InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(it, Intent(it, MainActivity::class.java).putExtra("push_type", "chat_message"))
        }
        compose.waitForText("Chatlar")
    }

    @Test
    fun backReturnsHomeThenAsksToPressAgain() {
        compose.signIn("aziza")
        compose.onNodeWithContentDescription("Reyting").performClick()
        compose.waitForText("Reyting")
        val back = { compose.runOnUiThread { compose.activity.onBackPressedDispatcher.onBackPressed() } }
        // From a non-home tab the first back goes home with no toast; at home the second shows the
        // toast and the third finishes the activity.
        back()
        compose.waitForText("Asosiy")
        assertNull(ShadowToast.getTextOfLatestToast())
        back()
        assertEquals("Chiqish uchun yana bir marta bosing", ShadowToast.getTextOfLatestToast())
        assertTrue(!compose.activity.isFinishing)
        back()
        assertTrue(compose.activity.isFinishing)
    }

    private companion object {
        /**
         * Base64 of the PNG that storeMedia saves as the avatar.
         */
        const val RedPng = "iVBORw0KGgoAAAANSUhEUgAAAAgAAAAICAIAAABLbSncAAAAEUlEQVR4nGO4o6aGFTEMLQkAF/tKAS/fz4YAAAAASUVORK5CYII="
    }
}
