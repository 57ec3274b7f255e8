/*
 * Checks that an element scrolls into a 100 dp scrolling column together with a 50 dp bottom
 * margin. This happens once when the element gains focus and once when a modifier local marks it
 * selected. 300 dp spacers come before and between the two 40 dp elements, so both start below the
 * viewport. Focus is requested first and selection second, and each step waits for idle before the
 * scroll position is read.
 */
package compose.utils

import androidx.compose.foundation.ScrollState
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.focusTarget
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.modifier.modifierLocalProvider
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.unit.dp
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test

class BringIntoViewTest {
    @get:Rule
    val rule = createComposeRule()

    @Test
    fun focusedAndSelectedElementsBelowTheFoldScrollIntoViewWithTheirMargins() {
        var selected by mutableStateOf(false)
        val scrollState = ScrollState(0)
        val focusRequester = FocusRequester()
        val margins = PaddingValues(bottom = 50.dp)
        rule.setContent {
            Column(Modifier.size(100.dp).verticalScroll(scrollState)) {
                Box(Modifier.size(300.dp))
                // The focus requester comes before focusTarget in the chain, so requestFocus
                // reaches this target.
                Box(Modifier.size(40.dp).bringIntoViewWhenFocusedWithMargins(margins).focusRequester(focusRequester).focusTarget())
                Box(Modifier.size(300.dp))
                // ModifierLocalSelected supplies the selected flag that the next modifier reads.
                // Setting the state variable to true starts the scroll.
                Box(
                    Modifier
                        .size(40.dp)
                        .modifierLocalProvider(ModifierLocalSelected) { selected }
                        .bringIntoViewWhenSelectedWithMargins(margins)
                )
                Box(Modifier.size(300.dp))
            }
        }
        // The element, from its top to its bottom margin, lies inside the 100 dp viewport.
        fun assertShownWithMargins(top: Int) = with(rule.density) {
            // The scroll value must be at most top, so the element's top is not above the
            // viewport. It must be at least top + 40 + 50 - 100, so the bottom margin fits inside.
            // For the first element that is 290 to 300 dp, compared in pixels.
            assertTrue(scrollState.value in (top + 40 + 50 - 100).dp.roundToPx()..top.dp.roundToPx())
        }

        rule.runOnIdle { focusRequester.requestFocus() }
        rule.waitForIdle()
        assertShownWithMargins(top = 300)

        selected = true
        rule.waitForIdle()
        // The second element starts at 300 + 40 + 300 = 640 dp.
        assertShownWithMargins(top = 640)
    }
}
