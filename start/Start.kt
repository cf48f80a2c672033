// The README's start: launches MainActivity under Robolectric as a phone would, against the
// stand-in of stubs/, prints the texts on its screen and saves a picture of it to target/screen.png.
import android.graphics.Bitmap
import androidx.compose.ui.graphics.asAndroidBitmap
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.captureToImage
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onRoot
import androidx.test.core.app.ActivityScenario
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.example.calendarioortodoxo.MainActivity
import java.io.File
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import stubs.ServiceStandIn

/**
 * Native graphics mode lets captureToImage render real pixels under Robolectric.
 */
@RunWith(AndroidJUnit4::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h1100dp")
class Start {
    /**
     * Empty rule; the activity is launched by hand once the server has started.
     */
    @get:Rule val compose = createEmptyComposeRule()

    /**
     * Depth-first walk: a node's own texts come first, then its children's in order; nodes without
     * a Text property add nothing.
     */
    private fun texts(node: SemanticsNode): List<String> =
        node.config.getOrElse(SemanticsProperties.Text) { emptyList() }.map { it.text } + node.children.flatMap(::texts)

    @Test fun start() {
        val standIn = ServiceStandIn().start()
        ActivityScenario.launch(MainActivity::class.java)
        // A node containing "Regimen:" means a day's data is on screen; the wait gives up after
        // ten seconds.
        compose.waitUntil(10_000) { compose.onAllNodesWithText("Regimen:", substring = true).fetchSemanticsNodes().isNotEmpty() }
        // The unmerged tree lists texts node by node instead of merged into their parents.
        texts(compose.onRoot(useUnmergedTree = true).fetchSemanticsNode()).forEach(::println)
        // The target directory must already exist; outputStream does not create it.
        File("target/screen.png").outputStream().use {
            // PNG is lossless, so the quality argument 100 has no effect.
            compose.onRoot().captureToImage().asAndroidBitmap().compress(Bitmap.CompressFormat.PNG, 100, it)
        }
        standIn.stop()
    }
}
