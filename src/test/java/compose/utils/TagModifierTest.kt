/*
 * Builds a column tagged with a parent key, holding four boxes tagged with a child key. Each box
 * contains a nested box tagged with the same child key. The test then checks the sibling lookups
 * of TagModifierNode. A probe node above the column is the starting point for collecting the four
 * children in order. Each lookup takes the parent key and returns a sibling's node, whose tag is
 * then read.
 */
package compose.utils

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.ui.Modifier
import androidx.compose.ui.node.ModifierNodeElement
import androidx.compose.ui.node.TraversableNode.Companion.TraverseDescendantsAction.SkipSubtreeAndContinueTraversal
import androidx.compose.ui.node.traverseDescendants
import androidx.compose.ui.test.junit4.createComposeRule
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Rule
import org.junit.Test

class TagModifierTest {
    @get:Rule
    val rule = createComposeRule()

    /** Attaches a plain node, from which the test reaches the tagged nodes below it. */
    private class Probe : ModifierNodeElement<Modifier.Node>() {
        // Set when the node is created, so it can be read only after composition.
        lateinit var node: Modifier.Node
        override fun create() = object : Modifier.Node() {}.also { node = it }
        override fun update(node: Modifier.Node) {}
        // Identity equality makes each Probe a distinct element, so the same instance keeps its
        // node across recompositions.
        override fun equals(other: Any?) = this === other
        override fun hashCode() = System.identityHashCode(this)
    }

    @Test
    fun findsSiblingsWithTheSameTagUnderTheParent() {
        val parentKey = generateTraverseKey("parent")
        val childKey = generateTraverseKey("child")
        val probe = Probe()
        rule.setContent {
            Box(probe) {
                Column(Modifier.tag(parentKey, -1)) {
                    repeat(4) { index ->
                        // A child's own tagged child is not a sibling of the children.
                        Box(Modifier.tag(childKey, index)) { Box(Modifier.tag(childKey, 10 + index)) }
                    }
                }
            }
        }
        val children = mutableListOf<TagModifierNode<Int>>()
        rule.runOnIdle {
            // Returning SkipSubtreeAndContinueTraversal at each child keeps the nested boxes,
            // tagged 10 to 13, out of the list.
            probe.node.traverseDescendants(childKey) {
                @Suppress("UNCHECKED_CAST")
                children += it as TagModifierNode<Int>
                SkipSubtreeAndContinueTraversal
            }
        }
        assertEquals(listOf(0, 1, 2, 3), children.map { it.tag })
        // first has tag 0 and third has tag 2.
        val (first, _, third) = children
        // Runs a lookup with the parent key and returns the found sibling's tag.
        fun TagModifierNode<Int>.tagOf(find: TagModifierNode<Int>.(Any) -> TagModifierNode<Int>) = find(parentKey).tag

        assertEquals(1, third.tagOf { findPreviousSibling(it) })
        assertEquals(0, third.tagOf { findPrecedingSibling(it, 2) })
        // The third child has only 2 children before it, so asking for 5 gives the first child
        // instead of failing.
        assertEquals("too few before: the farthest", 0, third.tagOf { findPrecedingSibling(it, 5) })
        assertEquals(3, third.tagOf { findNextSibling(it) })
        assertEquals(2, first.tagOf { findFollowingSibling(it, 2) })
        // The first child has 3 children after it, so asking for 5 stops at the last one.
        assertEquals("too few after: the farthest", 3, first.tagOf { findFollowingSibling(it, 5) })
        assertEquals(0, third.tagOf { findFirstSibling(it) })
        assertEquals(3, first.tagOf { findLastSibling(it) })
        // A key that no ancestor carries makes the lookup throw IllegalStateException.
        assertThrows(IllegalStateException::class.java) { first.findNextSibling("no parent has this key") }
    }
}
