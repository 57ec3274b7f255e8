/*
 * Drives EditableText through one edit cycle using only its test tag and semantics. The text
 * starts disabled, and a double click enables it with all of the text selected. Inserting text
 * replaces that selection, and pressing Enter disables the text again.
 */
package compose.widgets

import androidx.compose.ui.Modifier
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.TextRange
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.assert
import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.assertTextEquals
import androidx.compose.ui.test.doubleClick
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.performKeyInput
import androidx.compose.ui.test.performMouseInput
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.pressKey
import org.junit.Rule
import org.junit.Test

class EditableTextTest {
    /**
     * createComposeRule hosts the composition that setContent fills and provides finders such as
     * onNodeWithTag.
     */
    @get:Rule
    val rule = createComposeRule()

    @Test
    fun doubleClickEditsAllTheTextAndEnterEndsEditing() {
        rule.setContent { EditableText("Edit me", Modifier.testTag("text")) }
        val field = rule.onNodeWithTag("text")
        // Before any input the node reports not enabled, which is how this test tells that the
        // text is not being edited.
        field.assertIsNotEnabled()

        field.performMouseInput { doubleClick() }
        // TextRange(0, 7) covers all seven characters of "Edit me", so the double click selected
        // the whole text, not only the word under the pointer.
        field.assertIsEnabled().assert(SemanticsMatcher.expectValue(SemanticsProperties.TextSelectionRange, TextRange(0, 7)))
        // Typed text replaces the selection, which is all the text.
        field.performSemanticsAction(SemanticsActions.InsertTextAtCursor) { it(AnnotatedString("Hi")) }
        field.assertTextEquals("Hi")

        // Key events go to the focused element, so this also shows that editing took the focus.
        field.performKeyInput { pressKey(Key.Enter) }
        // Being disabled again after Enter shows that editing ended.
        field.assertIsNotEnabled()
    }
}
