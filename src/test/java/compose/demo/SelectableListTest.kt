/*
 * Drives the selectable list demo with one mouse click and then with arrow, Home, End, Page Up and
 * Page Down keys. After each step it checks which item the status text reports as selected, and
 * that this item's row is displayed and focused. Keys are sent to the root node, so the test
 * depends on them reaching the list from there.
 */
package compose.demo

import androidx.compose.ui.input.key.Key
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.assertIsFocused
import androidx.compose.ui.test.click
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performKeyInput
import androidx.compose.ui.test.performMouseInput
import androidx.compose.ui.test.pressKey
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test

class SelectableListTest {
    @get:Rule
    val rule = createComposeRule()

    private fun press(key: Key) = rule.onRoot().performKeyInput { pressKey(key) }

    /**
     * Reads the number from the single text node containing "Selected: ". For a text such as
     * "Selected: Item 7" it returns 7. It throws if no number follows "Item ".
     */
    private fun selectedItem(): Int =
        rule.onNodeWithText("Selected: ", substring = true).fetchSemanticsNode()
            .config[SemanticsProperties.Text].single().text.substringAfter("Item ").toInt()

    /** The selected row is shown whole, and holds the focus. */
    private fun assertSelected(item: Int) {
        assertEquals(item, selectedItem())
        rule.onNodeWithText("Item $item").assertIsDisplayed().assertIsFocused()
    }

    @Test
    fun aClickSelectsARowAndKeysMoveTheSelectionIntoView() {
        rule.setContent { SelectableListSection() }
        rule.onNodeWithText("Item 3").performMouseInput { click() }
        assertSelected(3)
        press(Key.DirectionDown)
        assertSelected(4)
        press(Key.DirectionUp)
        assertSelected(3)
        // End goes to item 40 and a further Down stays on 40, so the selection stops at the list's
        // end instead of wrapping.
        press(Key.MoveEnd)
        assertSelected(40)
        press(Key.DirectionDown)
        assertSelected(40)
        press(Key.MoveHome)
        assertSelected(1)
        // The page size depends on the viewport height, so only a move past item 3 is checked.
        // Page Up must then return to item 1.
        press(Key.PageDown)
        val pageEnd = selectedItem()
        assertTrue("a page moves past the next rows", pageEnd > 3)
        assertSelected(pageEnd)
        press(Key.PageUp)
        assertSelected(1)
    }
}
