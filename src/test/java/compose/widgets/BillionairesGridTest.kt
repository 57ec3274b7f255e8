/*
 * Checks the billionaires grid on the sample data. Cells of one column share a left edge, and the
 * name, country and net-worth columns run from left to right. The test drags the first row down by
 * two row heights and checks the list order and the placeholder while the button is held. It then
 * releases and checks that the order stays and the placeholder is gone.
 */
package compose.widgets

import androidx.compose.runtime.mutableStateListOf
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.getUnclippedBoundsInRoot
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performMouseInput
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test

class BillionairesGridTest {
    @get:Rule
    val rule = createComposeRule()

    @Test
    fun cellsAlignInColumnsAndADraggedRowMovesToWhereItIsDropped() {
        // A state list of copies of the samples; the grid reorders it during the drag, and the
        // test reads the new order from it.
        val billionaires = mutableStateListOf(*SampleBillionaires.toTypedArray())
        rule.setContent { BillionairesGrid(billionaires, Modifier.testTag("grid")) }
        fun left(text: String) = rule.onNodeWithText(text).getUnclippedBoundsInRoot().left
        assertEquals(left("Ada Moreau"), left("Esther Okafor"))
        assertEquals(left("France"), left("Nigeria"))
        assertEquals(left("$212B"), left("$64B"))
        assertTrue(left("Ada Moreau") < left("France") && left("France") < left("$212B"))

        val grid = rule.onNodeWithTag("grid")
        // Assumes equal rows filling the grid, so the grid height divided by the row count gives
        // one row's height.
        val rowHeight = grid.fetchSemanticsNode().size.height / billionaires.size.toFloat()
        grid.performMouseInput {
            moveTo(Offset(10f, rowHeight / 2))
            press()
            // Four half-row moves carry the pointer from the middle of the first row to the middle
            // of the third.
            repeat(4) { moveBy(Offset(0f, rowHeight / 2)) }
        }
        val newOrder = listOf("Bruno Tanaka", "Clara Jensen", "Ada Moreau", "Diego Alvarez", "Esther Okafor")
        assertEquals(newOrder, billionaires.map { it.name })
        // During the drag the list holds Ada Moreau at index 2 marked as a placeholder, yet only
        // one Ada Moreau text is drawn.
        assertTrue(billionaires[2].isPlaceholder)
        rule.onAllNodesWithText("Ada Moreau").assertCountEquals(1)
        val top = { text: String -> rule.onNodeWithText(text).getUnclippedBoundsInRoot().top.value }
        // The dragged row is drawn at its placeholder's slot, two rows below Bruno Tanaka at the
        // top, within half a pixel.
        assertEquals("drawn at its placeholder's slot", 2 * rowHeight, top("Ada Moreau") - top("Bruno Tanaka"), 0.5f)

        // Releasing keeps the new order and clears the placeholder mark.
        grid.performMouseInput { release() }
        assertEquals(newOrder, billionaires.map { it.name })
        assertTrue(billionaires.none { it.isPlaceholder })
    }
}
