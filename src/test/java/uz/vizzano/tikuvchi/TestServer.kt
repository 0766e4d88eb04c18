package uz.vizzano.tikuvchi

import android.content.Context
import android.net.Uri
import androidx.activity.ComponentActivity
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.SemanticsNodeInteractionsProvider
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.AndroidComposeTestRule
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.rules.ActivityScenarioRule
import org.junit.rules.ExternalResource
import org.junit.rules.RuleChain
import uz.vizzano.tikuvchi.stub.StubServer

/** The stand-in server, in process, on the port that the app's api_base_url setting names. */
object TestServer {
    private var current: StubServer? = null

    /** The running server. */
    val server: StubServer get() = current!!

    /** Starts a server with fresh seed state, stopping the previous one. */
    fun fresh(): StubServer {
        stop()
        val port = Uri.parse(ApplicationProvider.getApplicationContext<Context>().getString(R.string.api_base_url)).port
        return StubServer().start(port).also { current = it }
    }

    /**
     * Frees the port. Each Robolectric sandbox has its own copy of this object, so a server must
     * not outlive its test. Open websockets can make the wait for shutdown give up: the socket is
     * closed by then, which is all that counts here.
     */
    fun stop() {
        runCatching { current?.shutdown() }
        current = null
    }
}

/** Starts a fresh stand-in server before [compose] launches MainActivity. */
fun serverThen(compose: AndroidComposeTestRule<ActivityScenarioRule<MainActivity>, MainActivity>): RuleChain =
    RuleChain.outerRule(object : ExternalResource() {
        override fun before() { TestServer.fresh() }
        override fun after() = TestServer.stop()
    }).around(compose)

fun mainActivityRule() = createAndroidComposeRule<MainActivity>()

/** Waits up to [timeoutMs] until a node with [text] (substring) exists. */
@OptIn(ExperimentalTestApi::class)
fun AndroidComposeTestRule<*, *>.waitForText(text: String, timeoutMs: Long = 10_000) =
    waitUntil(timeoutMs) { onAllNodes(hasText(text, substring = true), useUnmergedTree = true).fetchSemanticsNodes().isNotEmpty() }

/** Signs in through the login screen and waits for the Home tab. */
fun AndroidComposeTestRule<*, *>.signIn(username: String, password: String = "tikuv123") {
    waitForText("Kirish")
    onNode(hasSetTextAction() and hasText("Login")).performTextInput(username)
    onNode(hasSetTextAction() and hasText("Parol")).performTextInput(password)
    onNodeWithText("Kirish").performClick()
    waitForText("Asosiy")
}
