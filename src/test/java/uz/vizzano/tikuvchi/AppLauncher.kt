/*
 * Launches MainActivity against the test server, prints the unmerged semantics tree of the
 * window's root and saves the drawn window as target/screen.png. The rule chain starts TestServer
 * before the activity rule, so the app's first requests find it up, and stops it after the
 * activity ends.
 */
package uz.vizzano.tikuvchi

import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.printToString
import androidx.test.ext.junit.runners.AndroidJUnit4
import java.io.File
import org.junit.Rule
import org.junit.Test
import org.junit.rules.ExternalResource
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/**
 * The start command (README): starts the stand-in server, launches the real MainActivity, prints
 * the screen's text and writes target/screen.png. Not part of the test run.
 */
@RunWith(AndroidJUnit4::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp")
class AppLauncher {
    private val compose = createAndroidComposeRule<MainActivity>()

    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(object : ExternalResource() {
        override fun before() { TestServer.fresh() }
        override fun after() = TestServer.stop()
    }).around(compose)

    @Test
    fun launch() {
        // Lets pending composition, layout and main-looper work finish, so the printed tree and
        // the drawn frame show the same settled screen.
        compose.waitForIdle()
        println(compose.onRoot(useUnmergedTree = true).printToString())
        val view = compose.activity.window.decorView
        // Under native graphics mode, view.draw renders real pixels into this bitmap, sized to the
        // decor view.
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        // outputStream throws if the target directory is missing under the working directory; PNG
        // is lossless, so the quality of 100 has no effect.
        File("target/screen.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screen: ${File("target/screen.png").absolutePath}")
    }
}
