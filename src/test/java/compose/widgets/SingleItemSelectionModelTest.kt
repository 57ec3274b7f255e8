/*
 * Tests selection movement on an anonymous model with indices 0 to 9, where 1, 4, 8 and 9 are
 * unselectable, leaving 0, 2, 3, 5, 6 and 7. The moved helper runs one move and returns the
 * selected index afterwards. Each step starts where the previous one ended, so the order of
 * assertions matters. Separate tests check that a list model stops a page move at its last item
 * and that NoSelectionModel makes no move.
 */
package compose.widgets

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class SingleItemSelectionModelTest {
    @Test
    fun movesSkipUnselectableIndicesAndStopAtTheEnds() {
        val model = object : SingleItemSelectionModel() {
            override val maxSelectableIndex get() = 9
            override fun isSelectable(index: Int) = index !in setOf(1, 4, 8, 9)
        }
        // The move's Boolean result is dropped here, so steps that check it call the model
        // directly.
        fun moved(move: SingleItemSelectionModel.() -> Boolean) = model.move().let { model.selectedIndex }

        assertEquals("from no selection, forward starts at the first", 0, moved { selectNext() })
        assertEquals(2, moved { selectNext() })
        // From 2 a page of 2 reaches 4, which is unselectable, and the selection lands on 5. The
        // next page of 2 reaches 7 directly.
        assertEquals(5, moved { selectNextPage(2) })
        assertEquals(7, moved { selectNextPage(2) })
        assertFalse("nothing selectable after 7", model.selectNext())
        assertEquals(7, model.selectedIndex)
        assertEquals(6, moved { selectPrevious() })
        // From 6 a page of 3 back lands on 3. The following page of 20 back runs past the start
        // and stops at 0.
        assertEquals(3, moved { selectPreviousPage(3) })
        assertEquals(0, moved { selectPreviousPage(20) })
        assertFalse(model.selectPrevious())

        model.selectIndex(4)
        assertEquals("an unselectable index is ignored", 0, model.selectedIndex)
        model.clearSelection()
        // 7 is the last selectable index, so going back from no selection skips the unselectable 8
        // and 9.
        assertEquals("from no selection, back starts at the last selectable", 7, moved { selectPrevious() })
        assertEquals("focus stays when the selection is cleared", 7, model.also { it.clearSelection() }.focusedIndex)
    }

    @Test
    fun aListModelStopsAtItsLastItem() {
        val model = SingleItemListSelectionModel(listOf("a", "b", "c"), initialSelectedIndex = 1)
        // From index 1, a page of 10 would pass the end of the three items. The move still returns
        // true and stops at index 2.
        assertTrue(model.selectNextPage(10))
        assertEquals(2, model.selectedIndex)
    }

    @Test
    fun noSelectionModelMovesNothing() {
        with(NoSelectionModel) {
            assertFalse(selectNext() || selectPrevious() || selectFirst() || selectLast())
            assertFalse(selectNextPage(5) || selectPreviousPage(5))
            assertFalse(isIndexSelected(0))
        }
    }
}
