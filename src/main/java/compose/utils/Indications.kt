package compose.utils

import androidx.compose.foundation.Indication
import androidx.compose.foundation.hoverable
import androidx.compose.foundation.indication
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.runtime.Stable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.graphics.Shape

/**
 * composed gives each modified element its own remembered interaction source.
 */
fun Modifier.highlightOnHover(
    shape: Shape = RectangleShape,
    color: Color = Color.Gray,
    alpha: Float = 0.1f,
) = composed {
    // hoverable emits into this source and the indication listens to it, so both must get the same
    // instance.
    val interactionSource = remember { MutableInteractionSource() }
    indication(
        interactionSource = interactionSource,
        indication = highlight(shape, color, alpha),
    ).hoverable(interactionSource = interactionSource)
}

/**
 * Creates a highlight effect that draws a highlighted outline of a [shape] when a component
 * is hovered.
 *
 * @param shape The shape of the highlight.
 * @param color The color of the highlight.
 * @param alpha The normal alpha transparency of the highlight.
 */
@Stable
fun highlight(
    shape: Shape = RectangleShape,
    color: Color = Color.Gray,
    alpha: Float = 0.1f,
): Indication =
    if (shape == RectangleShape && color == Color.Gray && alpha == 0.1f) DefaultHighlightIndication
    else HighlightIndication(shape, color, alpha)

/**
 * highlight returns this for default arguments, so those calls reuse one instance instead of
 * allocating a new one.
 */
private val DefaultHighlightIndication = HighlightIndication(RectangleShape, Color.Gray, 0.1f)
