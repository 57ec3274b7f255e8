package compose.utils

import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.compositionLocalOf
import androidx.compose.runtime.remember

/**
 * Has no default, so reading it outside ProvideKeyShortcutsManager throws rather than creating a
 * manager.
 */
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
