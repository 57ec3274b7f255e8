/*
 * Checks that a field using requestInitialFocus is focused as soon as it is composed, and that
 * clicking a box with focusWhenClicked moves the focus to it. The box carries no other focus
 * modifier, so its focus comes from focusWhenClicked alone.
 */
package compose.utils

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.test.assertIsFocused
import androidx.compose.ui.test.assertIsNotFocused
import androidx.compose.ui.test.click
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.performMouseInput
import androidx.compose.ui.unit.dp
import org.junit.Rule
import org.junit.Test

class FocusTest {
    @get:Rule
    val rule = createComposeRule()

    @Test
    fun initialFocusGoesToItsFieldAndAPressMovesFocus() {
        rule.setContent {
            Column {
                BasicTextField("", {}, Modifier.requestInitialFocus().testTag("field"))
                Box(Modifier.size(20.dp).focusWhenClicked().testTag("box"))
            }
        }
        rule.onNodeWithTag("field").assertIsFocused()
        // The box is first checked as unfocused, so the later focus comes from the click and not
        // from composition.
        rule.onNodeWithTag("box").assertIsNotFocused().performMouseInput { click() }
        rule.onNodeWithTag("box").assertIsFocused()
    }
}
