/*
 * Covers two indications: a hover highlight that is drawn only while the pointer is over its node,
 * and NoIndication shared by several clickables. The first test reads the center pixel of a
 * captured image before, during and after a hover. The second clicks one of two boxes and counts
 * the clicks.
 */
package compose.utils

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toPixelMap
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.test.captureToImage
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performMouseInput
import androidx.compose.ui.unit.dp
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test

class IndicationsTest {
    @get:Rule
    val rule = createComposeRule()

    @Test
    fun highlightOnHoverDrawsOnlyWhileHovered() {
        rule.setContent {
            // The highlight is drawn over the white background with alpha 1, so the center pixel
            // is exactly red while hovered.
            Box(Modifier.size(20.dp).background(Color.White).highlightOnHover(color = Color.Red, alpha = 1f).testTag("box"))
        }
        val box = rule.onNodeWithTag("box")
        fun centerColor() = box.captureToImage().toPixelMap().let { it[it.width / 2, it.height / 2] }

        assertEquals(Color.White, centerColor())
        box.performMouseInput { moveTo(center) }
        assertEquals(Color.Red, centerColor())
        box.performMouseInput { exit() }
        assertEquals(Color.White, centerColor())
    }

    @Test
    fun noIndicationServesSeveralClickablesAtOnce() {
        var clicks = 0
        rule.setContent {
            Column {
                // Each box remembers its own interaction source, but both pass the same
                // NoIndication object.
                repeat(2) { Box(Modifier.size(20.dp).clickable(remember { MutableInteractionSource() }, NoIndication) { clicks++ }.testTag("box$it")) }
            }
        }
        // Only the second box is clicked, so a count of 1 shows that one click runs exactly one
        // handler.
        rule.onNodeWithTag("box1").performClick()
        rule.runOnIdle { assertEquals(1, clicks) }
    }
}
