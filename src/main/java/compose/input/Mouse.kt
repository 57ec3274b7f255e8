package compose.input

import androidx.compose.ui.Modifier
import androidx.compose.ui.input.pointer.PointerEventType
import androidx.compose.ui.input.pointer.onPointerEvent

/** Runs [action] when a mouse button goes down on the element. */
fun Modifier.onMousePress(action: () -> Unit): Modifier =
    onPointerEvent(PointerEventType.Press) { action() }
