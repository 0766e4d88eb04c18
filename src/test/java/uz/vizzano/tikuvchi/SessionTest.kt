package uz.vizzano.tikuvchi

import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class SessionTest {
    val compose = mainActivityRule()

    @get:Rule
    val rules: RuleChain = serverThen(compose)

    @Test
    fun tailorSignsInAndLandsOnHome() {
        compose.signIn("aziza")
        for (tab in listOf("Nuqsonlar", "Chat", "Reyting", "Profil")) compose.onNodeWithContentDescription(tab).assertExists()
    }
}
