/*
 * Shows a 50 dp box with a tooltip inside a tooltip host and advances the main clock by hand. This
 * checks when the tooltip text appears and disappears. It must appear only after a hover delay,
 * and must vanish when the pointer leaves, when the box is pressed, and when the box leaves the
 * composition.
 */
package compose.utils

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performMouseInput
import androidx.compose.ui.unit.dp
import compose.widgets.EasyTooltipsDecorator
import org.junit.Rule
import org.junit.Test

class TooltipsTest {
    @get:Rule
    val rule = createComposeRule()

    /**
     * A state field, so a test can remove the box from the composition while the tooltip may be
     * shown.
     */
    private var guestShown by mutableStateOf(true)

    private fun showGuest() {
        // Auto-advance is turned off before setContent, so only the test decides how much time
        // passes.
        rule.mainClock.autoAdvance = false
        rule.setContent {
            ProvideTooltipHost(EasyTooltipsDecorator) {
                if (guestShown) Box(Modifier.size(50.dp).tooltip("Tip").testTag("guest"))
            }
        }
    }

    /** Hovers the guest and waits past the tooltip's default delay of 500 ms. */
    private fun hoverUntilShown() {
        rule.onNodeWithTag("guest").performMouseInput { moveTo(center) }
        // The tooltip is hidden at 400 ms and shown at 600 ms, which brackets the 500 ms delay.
        rule.mainClock.advanceTimeBy(400)
        rule.onNodeWithText("Tip").assertDoesNotExist()
        rule.mainClock.advanceTimeBy(200)
        rule.onNodeWithText("Tip").assertExists()
    }

    @Test
    fun showsAfterTheDelayAndHidesWhenThePointerLeaves() {
        showGuest()
        hoverUntilShown()
        rule.onNodeWithTag("guest").performMouseInput { exit() }
        // Hiding is checked after only 100 ms, far less than the showing delay.
        rule.mainClock.advanceTimeBy(100)
        rule.onNodeWithText("Tip").assertDoesNotExist()
    }

    @Test
    fun hidesOnAPressAndWhenTheGuestIsRemoved() {
        showGuest()
        hoverUntilShown()
        rule.onNodeWithTag("guest").performMouseInput { press(); release() }
        rule.mainClock.advanceTimeBy(100)
        rule.onNodeWithText("Tip").assertDoesNotExist()

        // The pointer leaves and comes back to start a new hover, and 600 ms passes, beyond the
        // showing delay, before the box is removed.
        rule.onNodeWithTag("guest").performMouseInput { exit(); moveTo(center) }
        rule.mainClock.advanceTimeBy(600)
        guestShown = false
        rule.mainClock.advanceTimeBy(100)
        rule.onNodeWithText("Tip").assertDoesNotExist()
    }
}
