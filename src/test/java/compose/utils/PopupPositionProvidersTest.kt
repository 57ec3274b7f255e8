/*
 * Checks where the dropdown menu position provider puts a popup inside a 1000 by 800 window. The
 * anchors lie near the top, near the bottom, tall on either side, and near the window edges. A
 * second test checks that the remembered provider with no paddings is the shared zero-padding
 * object. It also checks that the padded provider converts its dp values with the density and
 * follows later changes of padding and reserved height.
 */
package compose.utils

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.DpRect
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.IntRect
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.PopupPositionProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Rule
import org.junit.Test

class PopupPositionProvidersTest {
    @get:Rule
    val rule = createComposeRule()

    private val windowSize = IntSize(1000, 800)

    /**
     * Lays out left to right, with a default popup of 200 by 300.
     */
    private fun PopupPositionProvider.position(anchor: IntRect, popupSize: IntSize = IntSize(200, 300)) =
        calculatePosition(anchor, windowSize, LayoutDirection.Ltr, popupSize)

    @Test
    fun placesTheMenuBelowAboveOrBesideItsAnchorInsideTheWindow() {
        // The anchor gets 4 px of padding on the left and right and 8 px on the top and bottom.
        val provider = dropdownMenuPositionProvider(anchorPadding = IntRect(4, 8, 4, 8), minReservedHeight = 100)
        // Below: x = 100 - 4 = 96 and y = 100 + 8 = 108. Above: y = 600 - 8 - 300 = 292.
        assertEquals("below", IntOffset(96, 108), provider.position(IntRect(100, 50, 300, 100)))
        assertEquals("above", IntOffset(96, 292), provider.position(IntRect(100, 600, 300, 650)))
        // Beside, at the end: x = 300 + 4 = 304, just past the padded anchor, and y = 200 - 8 =
        // 192, the padded anchor top.
        assertEquals("beside, at the end", IntOffset(304, 192), provider.position(IntRect(100, 200, 300, 700)))
        // At the start: x = 700 - 4 - 200 = 496, so the popup ends at the padded anchor start.
        assertEquals("beside, at the start", IntOffset(496, 192), provider.position(IntRect(700, 200, 900, 700)))
        // The padded anchor spans 146 to 854, leaving 146 px on each side for a 200 px popup. The
        // popup therefore falls back to below, at 150 - 4 = 146 and 700 + 8 = 708.
        assertEquals("no room beside: below", IntOffset(146, 708), provider.position(IntRect(150, 200, 850, 700)))
        // x is held at 1000 - 200 = 800 so the popup's end stays inside the window. A popup 1200
        // wide, wider than the window, is put at x 0.
        assertEquals("pinned to the window's end", IntOffset(800, 108), provider.position(IntRect(950, 50, 990, 100)))
        assertEquals("pinned to its start", IntOffset(0, 108), provider.position(IntRect(100, 50, 300, 100), IntSize(1200, 300)))
    }

    @Test
    fun rememberedProvidersTakeTheirPaddingsInDpAndFollowTheirChanges() {
        lateinit var zero: PopupPositionProvider
        lateinit var padded: PopupPositionProvider
        var padding by mutableStateOf(DpRect(4.dp, 8.dp, 4.dp, 8.dp))
        var reservedHeight by mutableStateOf(100.dp)
        rule.setContent {
            zero = rememberDropdownMenuPositionProvider()
            padded = rememberDropdownMenuPositionProvider(padding, reservedHeight)
        }
        rule.waitForIdle()
        // The call without arguments must give back the very same shared zero-padding provider
        // object.
        assertSame(ZeroPaddingsDropdownMenuPositionProvider, zero)
        fun px(dp: Dp) = with(rule.density) { dp.roundToPx() }
        val anchor = IntRect(100, 600, 300, 650)
        // Above the anchor: x is 100 minus the left padding in px, and y is 600 minus the top
        // padding minus the popup height of 300.
        assertEquals(IntOffset(100 - px(4.dp), 600 - px(8.dp) - 300), padded.position(anchor))

        padding = DpRect(10.dp, 20.dp, 10.dp, 20.dp)
        rule.waitForIdle()
        assertEquals("new padding", IntOffset(100 - px(10.dp), 600 - px(20.dp) - 300), padded.position(anchor))

        reservedHeight = 700.dp
        rule.waitForIdle()
        // With 700 dp reserved, the popup goes beside the anchor at 300 plus the padding in px.
        // Its y is the window height 800 minus the reserved height in px.
        assertEquals("new reserved height: beside", IntOffset(300 + px(10.dp), 800 - px(700.dp)), padded.position(anchor))
    }
}
