/*
 * Registers key shortcuts through a manager provided to the composition and feeds it key events
 * from a focused box. A Ctrl+R press must run the action of every registration of the first
 * matching shortcut. R without Ctrl must run none. Once those registrations leave the composition,
 * the next matching shortcut takes over.
 */
package compose.utils

import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.onKeyEvent
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.performKeyInput
import androidx.compose.ui.test.pressKey
import androidx.compose.ui.test.requestFocus
import androidx.compose.ui.test.withKeyDown
import androidx.compose.ui.unit.dp
import compose.input.KeyShortcut
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test

class KeyShortcutsManagerTest {
    @get:Rule
    val rule = createComposeRule()

    @Test
    fun keyDownRunsTheActionsOfTheFirstMatchingShortcutUntilDisposed() {
        val fired = mutableListOf<String>()
        var registered by mutableStateOf(true)
        val manager = KeyShortcutsManager()
        rule.setContent {
            // The box forwards its key events to the same manager instance that is provided here.
            // This is how registrations made through LocalKeyShortcutsManager reach it.
            ProvideKeyShortcutsManager(manager) {
                val keyShortcutsManager = LocalKeyShortcutsManager.current
                if (registered) {
                    keyShortcutsManager.register(KeyShortcut(Key.R, ctrl = true)) { fired += "first" }
                    keyShortcutsManager.register(KeyShortcut(Key.R, ctrl = true)) { fired += "second" }
                }
                // This shortcut matches R or S with Ctrl and stays registered throughout. It does
                // not run while the Ctrl+R registrations exist.
                keyShortcutsManager.register(KeyShortcut(setOf(Key.R, Key.S), ctrl = true)) { fired += "r or s" }
                Box(Modifier.size(10.dp).onKeyEvent(manager::onKeyEvent).focusable().testTag("box"))
            }
        }
        val box = rule.onNodeWithTag("box")
        box.requestFocus()

        box.performKeyInput { withKeyDown(Key.CtrlLeft) { pressKey(Key.R) } }
        // Both Ctrl+R actions run, in registration order, and the R-or-S action does not.
        assertEquals(listOf("first", "second"), fired)

        box.performKeyInput { pressKey(Key.R) }
        assertEquals("a shortcut with Ctrl does not match without it", 2, fired.size)

        // The two registrations leave the composition, and waiting for idle lets them be removed
        // before the next press.
        registered = false
        rule.waitForIdle()
        box.performKeyInput { withKeyDown(Key.CtrlLeft) { pressKey(Key.R) } }
        assertEquals(listOf("first", "second", "r or s"), fired)
    }
}
