package compose.utils

import androidx.compose.foundation.IndicationNodeFactory
import androidx.compose.foundation.interaction.InteractionSource
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.drawscope.ContentDrawScope
import androidx.compose.ui.node.DelegatableNode
import androidx.compose.ui.node.DrawModifierNode

object NoIndication : IndicationNodeFactory {

    /**
     * Each create call gets its own node, as a node can be attached in one place only. It only
     * draws the content, so no press or focus feedback is drawn.
     */
    private class NoIndicationInstance : Modifier.Node(), DrawModifierNode {
        override fun ContentDrawScope.draw() {
            drawContent()
        }
    }

    override fun create(interactionSource: InteractionSource): DelegatableNode {
        return NoIndicationInstance()
    }

    /**
     * Equality and hash are fixed, so every reference to this object compares equal.
     */
    override fun equals(other: Any?): Boolean {
        return this === other || other is NoIndication
    }

    override fun hashCode(): Int {
        return 2084368918
    }

    override fun toString(): String {
        return "NoIndication"
    }
}
