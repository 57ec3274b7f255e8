/*
 * Modifiers that move keyboard focus to an element, in one of three cases: when a boolean modifier
 * local turns true, when the element is pressed with the mouse, or once when it first enters
 * composition. Each one attaches a FocusRequester to the element with focusRequester and then
 * calls requestFocus. The call comes from a coroutine, a mouse-press handler or a launched effect.
 * requestFocusWhenSelected reads ModifierLocalSelected, so focus follows whichever item an
 * ancestor marks as selected.
 */
package compose.utils

import androidx.compose.foundation.focusable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.modifier.ModifierLocal
import androidx.compose.ui.modifier.modifierLocalConsumer
import androidx.compose.ui.modifier.modifierLocalOf
import compose.input.onMousePress
import kotlinx.coroutines.launch

/**
 * Whether the element is the selected item; whoever shows a selectable item provides it with
 * modifierLocalProvider.
 */
val ModifierLocalSelected = modifierLocalOf { false }

// Requests focus whenever the modifier local changes to true.
fun Modifier.requestFocusWhen(
    modifierLocal: ModifierLocal<Boolean>,
    focusRequester: FocusRequester,
): Modifier = composed {
    val scope = rememberCoroutineScope()
    // Holds the last value read from the local, starting at null. It is keyed on modifierLocal, so
    // passing a different local starts over from null.
    val state = remember(modifierLocal) { mutableStateOf<Boolean?>(null) }
    modifierLocalConsumer {
        val newValue = modifierLocal.current
        // Focus is requested only on a change to true from false or null. A value that is still
        // true when read again does not request focus again.
        if (state.value != true && newValue == true) {
            scope.launch { focusRequester.requestFocus() }
        }
        if (newValue != null) state.value = newValue
    }
}

fun Modifier.requestFocusWhenSelected(focusRequester: FocusRequester): Modifier =
    requestFocusWhen(ModifierLocalSelected, focusRequester)

/**
 * Creates and remembers its own requester and attaches it, so callers need not manage one.
 */
fun Modifier.requestFocusWhenSelected(): Modifier = composed {
    val focusRequester = remember { FocusRequester() }
    focusRequester(focusRequester).requestFocusWhenSelected(focusRequester)
}

fun Modifier.focusWhenClicked(
    focusRequester: FocusRequester? = null,
    interactionSource: MutableInteractionSource? = null,
): Modifier = composed {
    // Keyed on the passed requester: a new one replaces the old, and when none is given one
    // requester is kept for as long as this stays composed.
    val requester = remember(focusRequester) { focusRequester ?: FocusRequester() }
    Modifier
        .focusRequester(requester)
        .focusable(interactionSource = interactionSource)
        .onMousePress { requester.requestFocus() }
}

@Composable
fun Modifier.requestInitialFocus(): Modifier {
    val focusRequester = remember { FocusRequester() }
    // The Unit key makes the request run once on entering composition, not on each recomposition.
    LaunchedEffect(Unit) { focusRequester.requestFocus() }
    return focusRequester(focusRequester)
}
