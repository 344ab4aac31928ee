/*
 * The start command (mvn -q -Pstart test; the normal test run skips it): Robolectric creates PosApp
 * from the manifest, the device settings are pointed at the portal and update stand-ins of stubs/ on
 * 127.0.0.1, and MainActivity is launched as a user opens the app. Once the splash has passed it
 * writes a screenshot of the window to <build dir>/start/screen.png and prints the texts on screen.
 */
package it.cytelin.pos

import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.isRoot
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import java.io.File
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1280dp-h800dp-land")
class StartHost {
    @get:Rule val compose = createEmptyComposeRule()

    @Test fun start() {
        TestEnv.pointAtStubs(ApplicationProvider.getApplicationContext())
        ActivityScenario.launch(MainActivity::class.java).use { scenario ->
            compose.mainClock.advanceTimeBy(SPLASH_MS)
            compose.waitForIdle()
            val png = File(System.getProperty("pos.build.dir", "target"), "start/screen.png")
            png.parentFile!!.mkdirs()
            scenario.onActivity { activity ->
                val view = activity.window.decorView
                val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
                view.draw(Canvas(bitmap))
                png.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            }
            println("Screenshot: ${png.absolutePath}")
            println("Texts on screen:")
            compose.onAllNodes(isRoot(), useUnmergedTree = true).fetchSemanticsNodes().forEach(::printTexts)
        }
    }

    private fun printTexts(node: SemanticsNode) {
        node.config.getOrNull(SemanticsProperties.Text)?.forEach { println("  " + it.text) }
        node.children.forEach(::printTexts)
    }

    companion object {
        /** Main-clock time given to the splash before the screen is taken. */
        const val SPLASH_MS = 5_000L
    }
}
