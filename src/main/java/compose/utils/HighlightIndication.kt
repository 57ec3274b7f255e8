/*
 * A factory for a highlight indication that gives each interaction source its own
 * HighlightIndicationNode, built from a fixed shape, color and alpha. Factories with equal shape,
 * color and alpha compare equal and hash alike. This lets Compose keep existing nodes when an
 * equal factory is supplied again.
 */
package compose.utils

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.IndicationNodeFactory
import androidx.compose.foundation.interaction.InteractionSource
import androidx.compose.runtime.Stable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.node.DelegatableNode

@Stable
@OptIn(ExperimentalFoundationApi::class)
internal class HighlightIndication(
    private val shape: Shape,
    private val color: Color,
    private val alpha: Float,
) : IndicationNodeFactory {

    override fun create(interactionSource: InteractionSource): DelegatableNode =
        HighlightIndicationNode(interactionSource, shape, color, alpha)

    override fun equals(other: Any?): Boolean {
        if (other !is HighlightIndication) return false
        if (this === other) return true
        return shape == other.shape && color == other.color && alpha == other.alpha
    }

    override fun hashCode(): Int {
        // Combines the same three fields that equals compares, using a multiplier of 31, so equal
        // factories always produce equal hashes.
        var result = shape.hashCode()
        result = 31 * result + color.hashCode()
        result = 31 * result + alpha.hashCode()
        return result
    }
}
