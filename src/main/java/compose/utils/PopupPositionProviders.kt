/*
 * Places a dropdown popup next to its anchor, working in window pixels. The composable turns dp
 * anchor padding and a reserved height into whole pixels. When both are zero it returns the shared
 * zero-padding provider; otherwise it remembers a provider built from those values. The provider
 * picks the vertical position first: below the padded anchor, then above it, then beside it.
 * Whether the popup ended up beside the anchor then decides how the horizontal position is
 * computed.
 */
package compose.utils

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.DpRect
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.IntRect
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.PopupPositionProvider
import kotlin.math.max
import kotlin.math.min

/**
 * Shared provider with no padding and no minimum height, so zero inputs never allocate a new one.
 */
val ZeroPaddingsDropdownMenuPositionProvider = dropdownMenuPositionProvider(
    anchorPadding = IntRect.Zero,
    minReservedHeight = 0,
)

private val DpRect.Companion.Zero: DpRect get() = DpRect(0.dp, 0.dp, 0.dp, 0.dp)

@Composable
fun rememberDropdownMenuPositionProvider(
    anchorPadding: DpRect = DpRect.Zero,
    reservedHeight: Dp = 0.dp,
): PopupPositionProvider {
    val direction = LocalLayoutDirection.current
    val density = LocalDensity.current

    // Rounds each dp edge to whole pixels with the current density, and does so again only when a
    // key changes.
    val pixelPadding = remember(direction, density, anchorPadding) {
        density.run {
            IntRect(
                left = anchorPadding.left.roundToPx(),
                top = anchorPadding.top.roundToPx(),
                right = anchorPadding.right.roundToPx(),
                bottom = anchorPadding.bottom.roundToPx(),
            )
        }
    }

    val reservedHeightPixels = remember(density, reservedHeight) { density.run { reservedHeight.roundToPx() } }

    // IntRect compares by value, so any padding that rounds to all zeros still takes this
    // shortcut.
    if (pixelPadding == IntRect.Zero && reservedHeightPixels == 0) {
        return ZeroPaddingsDropdownMenuPositionProvider
    }

    return remember(pixelPadding, reservedHeightPixels) {
        dropdownMenuPositionProvider(
            anchorPadding = pixelPadding,
            minReservedHeight = reservedHeightPixels,
        )
    }
}

fun dropdownMenuPositionProvider(
    anchorPadding: IntRect,
    minReservedHeight: Int,
): PopupPositionProvider = object : PopupPositionProvider {
    override fun calculatePosition(
        anchorBounds: IntRect,
        windowSize: IntSize,
        layoutDirection: LayoutDirection,
        popupContentSize: IntSize,
    ): IntOffset {
        // The space kept clear is never smaller than the popup itself: with a minimum of 200 and
        // content 150 tall, 200 is reserved.
        val reservedHeight = max(minReservedHeight, popupContentSize.height)

        val (y, willBeSidePositioned) = positionY(
            anchorBounds = anchorBounds,
            anchorPadding = anchorPadding,
            windowSize = windowSize,
            reservedHeight = reservedHeight,
            popupContentSize = popupContentSize,
        )

        val x = positionX(
            anchorBounds = anchorBounds,
            anchorPadding = anchorPadding,
            windowSize = windowSize,
            popupContentSize = popupContentSize,
            isSidePositioning = willBeSidePositioned
        )

        return IntOffset(x, y)
    }

    /** Returns the y position and whether the popup is placed beside the anchor. */
    private fun positionY(
        anchorBounds: IntRect,
        anchorPadding: IntRect,
        windowSize: IntSize,
        reservedHeight: Int,
        popupContentSize: IntSize,
    ): Pair<Int, Boolean> {
        // Example: window height 1000, reserved 300, anchor bottom 600 and bottom padding 8 give
        // 608 <= 700, so the popup opens below at y 608.
        val spaceToDown = anchorBounds.bottom + anchorPadding.bottom <= windowSize.height - reservedHeight
        if (spaceToDown) {
            return (anchorBounds.bottom + anchorPadding.bottom) to false
        }

        val spaceToTop = anchorBounds.top - anchorPadding.top - reservedHeight >= 0
        if (spaceToTop) {
            // Puts the popup's bottom edge on the padded anchor top.
            return (anchorBounds.top - anchorPadding.top - popupContentSize.height) to false
        }

        val horizontalSpace = max(
            anchorBounds.left - anchorPadding.left,
            windowSize.width - (anchorBounds.right + anchorPadding.right)
        )
        // If neither side is wide enough, or the window is shorter than the reserved height, the
        // popup falls back to below the anchor and may extend past the window bottom.
        if (horizontalSpace < popupContentSize.width || windowSize.height < reservedHeight) {
            return (anchorBounds.bottom + anchorPadding.bottom) to false
        }

        // Aligns the popup top with the padded anchor top, lifted so the reserved height fits:
        // window 1000, reserved 300 and anchor top 800 give min(800, 700) = 700.
        return min(anchorBounds.top - anchorPadding.top, windowSize.height - reservedHeight) to true
    }

    private fun positionX(
        anchorBounds: IntRect,
        anchorPadding: IntRect,
        windowSize: IntSize,
        popupContentSize: IntSize,
        isSidePositioning: Boolean,
    ): Int {
        // Aligns the popup with the padded anchor left, shifted left to fit and clamped at 0:
        // window 500, content 200 and anchor left 400 give 300.
        if (!isSidePositioning) {
            return min(
                anchorBounds.left - anchorPadding.left,
                windowSize.width - popupContentSize.width
            ).coerceAtLeast(0)
        }

        // When placed beside the anchor, the popup goes right of it if it fits there, otherwise
        // left of it, otherwise at the window's left edge.
        val spaceToEnd = windowSize.width - (anchorBounds.right + anchorPadding.right) >= popupContentSize.width

        return when {
            spaceToEnd -> anchorBounds.right + anchorPadding.right
            anchorBounds.left - anchorPadding.left - popupContentSize.width >= 0 -> {
                anchorBounds.left - anchorPadding.left - popupContentSize.width
            }

            else -> 0
        }
    }
}
