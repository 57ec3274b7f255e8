package compose.input

import androidx.compose.ui.Modifier
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.isAltPressed
import androidx.compose.ui.input.key.isCtrlPressed
import androidx.compose.ui.input.key.isMetaPressed
import androidx.compose.ui.input.key.isShiftPressed
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onKeyEvent
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type

/**
 * Any one of [keys] pressed with exactly the given modifier keys. Equal shortcuts are equal values,
 * so they can key a map.
 */
data class KeyShortcut(
    val keys: Set<Key>,
    val ctrl: Boolean = false,
    val shift: Boolean = false,
    val alt: Boolean = false,
    val meta: Boolean = false,
) {
    /**
     * A single key becomes a one-element set.
     */
    constructor(key: Key, ctrl: Boolean = false, shift: Boolean = false, alt: Boolean = false, meta: Boolean = false) :
        this(setOf(key), ctrl, shift, alt, meta)

    /**
     * Modifiers must match exactly: Ctrl+Shift+R does not match a Ctrl+R shortcut. An empty key
     * set never matches.
     */
    fun matches(keyEvent: KeyEvent): Boolean =
        keyEvent.key in keys &&
            keyEvent.isCtrlPressed == ctrl &&
            keyEvent.isShiftPressed == shift &&
            keyEvent.isAltPressed == alt &&
            keyEvent.isMetaPressed == meta

    /**
     * Without modifiers, so Shift+Enter does not match.
     */
    companion object {
        /** Enter, or the keypad's Enter. */
        fun anyEnter() = KeyShortcut(setOf(Key.Enter, Key.NumPadEnter))
    }
}

/**
 * Runs [action] and consumes the event on a key-down that matches [keyShortcut]; [onPreview] listens
 * in the preview pass, before the focused element sees the key.
 */
fun Modifier.onKeyShortcut(
    keyShortcut: KeyShortcut,
    enabled: Boolean = true,
    onPreview: Boolean = false,
    action: () -> Unit,
): Modifier {
    // A disabled shortcut adds no handler at all, so the chain changes when enabled flips.
    if (!enabled) return this
    // Key-up events and non-matching keys return false, so they pass on unconsumed.
    val onEvent = { keyEvent: KeyEvent ->
        val matches = keyEvent.type == KeyEventType.KeyDown && keyShortcut.matches(keyEvent)
        if (matches) action()
        matches
    }
    return if (onPreview) onPreviewKeyEvent(onEvent) else onKeyEvent(onEvent)
}

fun Modifier.onKeyShortcut(key: Key, onPreview: Boolean = false, action: () -> Unit): Modifier =
    onKeyShortcut(KeyShortcut(key), onPreview = onPreview, action = action)
