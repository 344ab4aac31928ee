/*
 * Job 1, the start: PosApp is created from the manifest, MainActivity comes up with the screen kept on
 * and the splash, and once the splash has passed it shows the sale screen.
 */
package it.cytelin.pos

import android.view.WindowManager
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w1280dp-h800dp-land")
class AppStartTest {
    @get:Rule val compose = createEmptyComposeRule()

    @Test fun splashThenSaleScreen() {
        val app = ApplicationProvider.getApplicationContext<PosApp>()
        TestEnv.pointAtStubs(app)
        MainActivity.splashShown = false // a new process: the splash has not been shown yet
        compose.mainClock.autoAdvance = false
        ActivityScenario.launch(MainActivity::class.java).use { scenario ->
            compose.waitForIdle()
            scenario.onActivity { a ->
                assertTrue(a.window.attributes.flags and WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON != 0)
            }
            assertFalse(MainActivity.splashShown)
            compose.mainClock.advanceTimeBy(StartHost.SPLASH_MS)
            compose.waitForIdle()
            assertTrue(MainActivity.splashShown)
            compose.onNodeWithText("Totale", substring = true).assertIsDisplayed()
        }
    }
}
