/*
 * Binds actions to key shortcuts and routes key events to them. Each registration adds a state
 * holder to its shortcut's list while in composition and removes it on dispose. onKeyEvent runs
 * the actions of the first matching shortcut. A composition local shares one manager down the
 * tree.
 */
package compose.utils

import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.Stable
import androidx.compose.runtime.State
import androidx.compose.runtime.compositionLocalOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.type
import compose.input.KeyShortcut

@Stable
class KeyShortcutsManager {
    internal val actionsByShortcut = mutableMapOf<KeyShortcut, MutableList<State<() -> Unit>>>()

    @Composable
    fun register(shortcut: KeyShortcut, action: () -> Unit) {
        // Holds the newest lambda, so a changed action takes effect without re-registering.
        val currentAction = rememberUpdatedState(action)
        // Keyed on the shortcut: a new shortcut disposes the old entry and registers under the new
        // key.
        DisposableEffect(shortcut) {
            val actions = actionsByShortcut.getOrPut(shortcut) { mutableListOf() }
            actions.add(currentAction)
            onDispose {
                actions.remove(currentAction)
                // Dropping empty lists stops onKeyEvent matching a shortcut with nothing to run.
                if (actions.isEmpty()) {
                    actionsByShortcut.remove(shortcut)
                }
            }
        }
    }

    @Composable
    fun register(vararg shortcuts: KeyShortcut, action: () -> Unit) {
        shortcuts.forEach { register(it, action) }
    }

    fun onKeyEvent(keyEvent: KeyEvent): Boolean {
        var handled = false
        actionsByShortcut.entries
            .firstOrNull { (shortcut) -> shortcut.matches(keyEvent) }
            ?.also { (_, actions) ->
                if (keyEvent.type == KeyEventType.KeyDown) {
                    actions.forEach {
                        it.value()
                    }
                }
                handled = true
            }
        return handled
    }
}

val LocalKeyShortcutsManager = compositionLocalOf<KeyShortcutsManager> {
    error("No KeyShortcutsManager provided here")
}

@Composable
fun ProvideKeyShortcutsManager(
    keyShortcutsManager: KeyShortcutsManager = remember { KeyShortcutsManager() },
    content: @Composable () -> Unit,
) {
    CompositionLocalProvider(LocalKeyShortcutsManager provides keyShortcutsManager, content)
}
