package compose.utils

import androidx.compose.ui.test.junit4.createComposeRule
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

    private fun PopupPositionProvider.position(anchor: IntRect, popupSize: IntSize = IntSize(200, 300)) =
        calculatePosition(anchor, windowSize, LayoutDirection.Ltr, popupSize)

    @Test
    fun placesTheMenuBelowAboveOrBesideItsAnchorInsideTheWindow() {
        val provider = dropdownMenuPositionProvider(anchorPadding = IntRect(4, 8, 4, 8), minReservedHeight = 100)
        assertEquals("below", IntOffset(96, 108), provider.position(IntRect(100, 50, 300, 100)))
        assertEquals("above", IntOffset(96, 292), provider.position(IntRect(100, 600, 300, 650)))
        assertEquals("beside, at the end", IntOffset(304, 192), provider.position(IntRect(100, 200, 300, 700)))
        assertEquals("beside, at the start", IntOffset(496, 192), provider.position(IntRect(700, 200, 900, 700)))
        assertEquals("no room beside: below", IntOffset(146, 708), provider.position(IntRect(150, 200, 850, 700)))
        assertEquals("pinned to the window's end", IntOffset(800, 108), provider.position(IntRect(950, 50, 990, 100)))
        assertEquals("pinned to its start", IntOffset(0, 108), provider.position(IntRect(100, 50, 300, 100), IntSize(1200, 300)))
    }

    @Test
    fun rememberedProvidersTakeTheirPaddingsInDp() {
        lateinit var zero: PopupPositionProvider
        lateinit var padded: PopupPositionProvider
        rule.setContent {
            zero = rememberDropdownMenuPositionProvider()
            padded = rememberDropdownMenuPositionProvider(DpRect(4.dp, 8.dp, 4.dp, 8.dp), reservedHeight = 100.dp)
        }
        rule.waitForIdle()
        assertSame(ZeroPaddingsDropdownMenuPositionProvider, zero)
        val (left, top) = with(rule.density) { listOf(100 - 4.dp.roundToPx(), 600 - 8.dp.roundToPx() - 300) }
        assertEquals(IntOffset(left, top), padded.position(IntRect(100, 600, 300, 650)))
    }
}
