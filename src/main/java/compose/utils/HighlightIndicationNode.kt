/*
 * Draws a translucent fill in a shape over a node's content while the pointer hovers it. Hover
 * events from the interaction source flip a state flag, which the draw pass reads.
 */
package compose.utils

import androidx.compose.foundation.interaction.HoverInteraction
import androidx.compose.foundation.interaction.InteractionSource
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.graphics.drawOutline
import androidx.compose.ui.graphics.drawscope.ContentDrawScope
import androidx.compose.ui.node.DrawModifierNode
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch

internal class HighlightIndicationNode(
    private val interactionSource: InteractionSource,
    private val shape: Shape,
    private val color: Color,
    private val alpha: Float,
) : Modifier.Node(), DrawModifierNode {

    /**
     * Snapshot state, so writing it from the collector makes this node redraw.
     */
    private var visible by mutableStateOf(false)

    override fun onAttach() {
        // The node's scope is cancelled when it detaches, so collection stops with it.
        coroutineScope.launch {
            interactionSource.interactions.collectLatest {
                // Only hover enter and exit change the flag; other interactions are ignored.
                when (it) {
                    is HoverInteraction.Enter -> visible = true
                    is HoverInteraction.Exit -> visible = false
                }
            }
        }
    }

    override fun ContentDrawScope.draw() {
        // Content is drawn first so the highlight lands on top.
        drawContent()
        if (visible) {
            drawOutline(
                outline = shape.createOutline(
                    size = size,
                    layoutDirection = layoutDirection,
                    density = this,
                ),
                color = color,
                alpha = alpha,
            )
        }
    }
}
