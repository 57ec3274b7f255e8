/*
 * Drives an auto-suggest text field whose suggestions are the words of a fixed list that start
 * with the typed text. Suggestions are shown in upper case, and each callback is recorded in
 * calls. One test moves through the menu with arrow keys and chooses with Enter. The other closes
 * the menu with Escape, chooses with a click, and shows that text without matches opens no menu.
 */
package compose.widgets

import androidx.compose.ui.input.key.Key
import androidx.compose.ui.test.assertTextEquals
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performKeyInput
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.pressKey
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test

class AutoSuggestTextFieldTest {
    @get:Rule
    val rule = createComposeRule()

    /**
     * Callbacks append "value", "before" and "chosen" entries here, so the tests can check their
     * order.
     */
    private val calls = mutableListOf<String>()
    private val field get() = rule.onNode(hasSetTextAction())

    private fun showField() = rule.setContent {
        AutoSuggestTextField(
            autoSuggest = { text -> listOf("apple", "apricot", "banana").filter { it.startsWith(text) } },
            onValueChange = { calls += "value $it" },
            textFieldProvider = AutoSuggestTextFieldPageProvider,
            itemToString = { it.uppercase() },
            onBeforeSuggestionChosen = { calls += "before $it" },
            onSuggestionChosen = { index, item -> calls += "chosen $index $item" },
        )
    }

    private fun typeUntilShown(text: String, suggestion: String) {
        field.performTextReplacement(text)
        // Suggestions appear only after the text change is processed, so this waits until the
        // given suggestion's text exists.
        rule.waitUntil { rule.onAllNodesWithText(suggestion).fetchSemanticsNodes().isNotEmpty() }
    }

    @Test
    fun keysMoveThroughTheSuggestionsAndEnterChoosesOne() {
        showField()
        typeUntilShown("ap", "APRICOT")
        rule.onNodeWithText("BANANA").assertDoesNotExist()
        // The keys end on apple, index 0 among the two suggestions for "ap".
        field.performKeyInput {
            pressKey(Key.DirectionDown)
            pressKey(Key.DirectionDown)
            pressKey(Key.DirectionDown)
            pressKey(Key.DirectionUp)
            pressKey(Key.Enter)
        }
        field.assertTextEquals("APPLE")
        // Choosing runs onBeforeSuggestionChosen first. The field then reports the upper-case text
        // through onValueChange, and finally onSuggestionChosen receives the index and the item.
        assertEquals(listOf("value ap", "before apple", "value APPLE", "chosen 0 apple"), calls)
        // Choosing a suggestion closes the menu.
        rule.onNodeWithText("APRICOT").assertDoesNotExist()
    }

    @Test
    fun escapeClosesTheMenuAClickChoosesAndTextWithoutSuggestionsShowsNone() {
        showField()
        typeUntilShown("b", "BANANA")
        // Escape closes the menu without choosing anything.
        field.performKeyInput { pressKey(Key.Escape) }
        rule.onNodeWithText("BANANA").assertDoesNotExist()

        // "a" gives apple and apricot, so clicking APRICOT chooses index 1.
        typeUntilShown("a", "APRICOT")
        rule.onNodeWithText("APRICOT").performClick()
        field.assertTextEquals("APRICOT")
        assertEquals("chosen 1 apricot", calls.last())
        rule.onNodeWithText("APPLE").assertDoesNotExist()

        typeUntilShown("a", "APPLE")
        field.performTextReplacement("ax")
        // "ax" matches no word, so the menu must disappear; the wait times out if it stays.
        rule.waitUntil { rule.onAllNodesWithText("APPLE").fetchSemanticsNodes().isEmpty() }
    }
}
