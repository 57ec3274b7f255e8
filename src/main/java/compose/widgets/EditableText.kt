/*
 * Shows a single line of text that stays read-only until it is double-clicked, then becomes
 * editable with all of its characters selected. One editing flag drives the field's enabled state
 * and hover icon. Double-click sets the flag, and losing focus or pressing Enter clears it.
 * Setting it brings the LaunchedEffect into composition, which moves focus to the field.
 */
package compose.widgets

import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.input.pointer.PointerIcon
import androidx.compose.ui.input.pointer.pointerHoverIcon
import androidx.compose.ui.text.TextRange
import androidx.compose.ui.text.input.TextFieldValue

import compose.input.KeyShortcut
import compose.input.onKeyShortcut

@Composable
fun EditableText(
    text: String,
    modifier: Modifier = Modifier,
) {
    // Built from text on first composition only; later edits arrive through onValueChange and stay
    // in this state.
    var textFieldValue by remember { mutableStateOf(TextFieldValue(text)) }
    var editing by remember { mutableStateOf(false) }

    val textFieldFocusRequester = remember { FocusRequester() }
    val interactionSource = remember { MutableInteractionSource() }

    // Shadows the parameter so the caller's modifier is extended and then applied to the text
    // field itself.
    val modifier = modifier
        .pointerHoverIcon(if (editing) PointerIcon.Text else PointerIcon.Default, overrideDescendants = true)
        .onFocusChanged {
            // Focus moving elsewhere ends editing and keeps the edited text in place.
            if (!it.hasFocus) {
                editing = false
            }
        }
        // In the preview pass, since the single-line field consumes Enter itself.
        .onKeyShortcut(KeyShortcut.anyEnter(), enabled = true, onPreview = true) {
            editing = false
            // Collapse the selection to the start of the text
            textFieldValue = textFieldValue.copy(selection = TextRange.Zero)
        }
        .combinedClickable(
            interactionSource = interactionSource,
            indication = null,
            onClick = { },
            onDoubleClick = {
                editing = true
                textFieldValue = textFieldValue.copy(selection = TextRange(0, textFieldValue.text.length))
            },
        )
        .focusRequester(textFieldFocusRequester)
        .fillMaxWidth()

    // Shares interactionSource with combinedClickable, so both report their interactions to the
    // same source.
    BasicTextField(
        value = textFieldValue,
        onValueChange = {
            textFieldValue = it
        },
        modifier = modifier,
        enabled = editing,
        singleLine = true,
        interactionSource = interactionSource,
    )

    if (editing) {
        // Keyed on Unit, it runs once each time editing turns true, because the if block leaves
        // composition whenever editing ends.
        LaunchedEffect(Unit) {
            textFieldFocusRequester.requestFocus()
        }
    }
}
