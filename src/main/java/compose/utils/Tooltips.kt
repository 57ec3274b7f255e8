package compose.utils

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.BasicText
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.Stable
import androidx.compose.runtime.compositionLocalOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.PointerEvent
import androidx.compose.ui.input.pointer.PointerEventPass
import androidx.compose.ui.input.pointer.PointerEventType
import androidx.compose.ui.node.ModifierNodeElement
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.IntRect
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Popup
import androidx.compose.ui.window.PopupPositionProvider
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/** Where the host puts a guest's tooltip. */
enum class EasyTooltipPlacement {
    /** Below the pointer, where it was when the tooltip showed. */
    Pointer,

    /** Below the element, aligned with its left edge. */
    BelowElement,
}

interface TooltipDecorator {
    @Composable
    fun Decoration(content: @Composable () -> Unit)
}

/** The plain tooltip look: a bordered surface with padding. */
@Composable
fun TooltipDecorator(content: @Composable () -> Unit) {
    Box(Modifier.background(Color(0xFFFFFFE0)).border(1.dp, Color.DarkGray).padding(horizontal = 8.dp, vertical = 4.dp)) {
        content()
    }
}

/**
 * Reading this without ProvideTooltipHost above throws.
 */
val LocalTooltipHost = compositionLocalOf<TooltipHostImpl> {
    error("No tooltip host provided here")
}

/**
 * Shows the hovered guest's tooltip after its delay, and hides it when the pointer leaves or
 * presses, or the guest is detached.
 */
@Stable
class TooltipHostImpl internal constructor(private val scope: CoroutineScope) {
    private var hoveredGuest: TooltipGuestNode? = null
    private var pointerInRoot = Offset.Zero
    private var showJob: Job? = null

    internal var shownGuest: TooltipGuestNode? by mutableStateOf(null)
        private set

    /** Where the shown tooltip's top left goes, in root coordinates. */
    internal var shownAt = IntOffset.Zero
        private set

    internal fun onGuestPointerEvent(guest: TooltipGuestNode, event: PointerEvent, pass: PointerEventPass) {
        // The node receives each event in several passes; only Main is handled, so each event
        // counts once.
        if (pass != PointerEventPass.Main) return
        val bounds = guest.boundsInRoot
        // Converts to root coordinates: bounds at (100, 50) with the pointer at (10, 5) gives
        // (110, 55). Updating on every event keeps the position current for Pointer placement when
        // the delay ends.
        if (bounds != null) event.changes.firstOrNull()?.let { pointerInRoot = bounds.topLeft + it.position }
        when (event.type) {
            // Entering the guest already hovered keeps its timer running. Entering another guest
            // hides the current tooltip and starts a new delay.
            PointerEventType.Enter -> if (hoveredGuest !== guest) {
                hide()
                hoveredGuest = guest
                showJob = scope.launch {
                    delay(guest.delayMillis.toLong())
                    show(guest)
                }
            }
            // An Exit from a guest that is no longer hovered must not hide the tooltip of the
            // guest entered since.
            PointerEventType.Exit -> if (hoveredGuest === guest) hide()
            // A press from any guest hides the tooltip. Because the hovered guest is cleared, the
            // next Enter on the same guest restarts the delay.
            PointerEventType.Press -> hide()
        }
    }

    internal fun onGuestDetached(guest: TooltipGuestNode) {
        // A shown guest is always the hovered one.
        if (hoveredGuest === guest) hide()
    }

    private fun show(guest: TooltipGuestNode) {
        // Without bounds nothing is shown, but the guest stays hovered.
        val bounds = guest.boundsInRoot ?: return
        // shownAt is plain state, so it is set before shownGuest. The recomposition that
        // shownGuest triggers then reads the new position.
        shownAt = when (guest.tooltipPlacement) {
            // The pointer at (110, 55) puts the tooltip at (110, 75).
            EasyTooltipPlacement.Pointer -> IntOffset(pointerInRoot.x.toInt(), (pointerInRoot.y + PointerGapPx).toInt())
            EasyTooltipPlacement.BelowElement -> IntOffset(bounds.left.toInt(), bounds.bottom.toInt())
        }
        shownGuest = guest
    }

    private fun hide() {
        // Cancelling first means a pending show cannot run after the tooltip was hidden.
        showJob?.cancel()
        hoveredGuest = null
        shownGuest = null
    }
}

/** How far below the pointer a tooltip placed at the pointer starts, so it doesn't cover it. */
private const val PointerGapPx = 20

/** Provides a tooltip host to [content] and shows its tooltips, wrapped by [tooltipDecorator]. */
@Composable
fun ProvideTooltipHost(
    tooltipDecorator: TooltipDecorator,
    content: @Composable () -> Unit,
) {
    // The scope belongs to this composition, so pending show delays are cancelled when it leaves.
    val scope = rememberCoroutineScope()
    val tooltipHost = remember { TooltipHostImpl(scope) }
    CompositionLocalProvider(LocalTooltipHost provides tooltipHost) {
        content()
        // Composed after the content, inside the provider.
        val guest = tooltipHost.shownGuest
        if (guest != null) {
            val at = tooltipHost.shownAt
            // A new position provider is created only when the position changes.
            Popup(popupPositionProvider = remember(at) { TooltipPositionProvider(at) }) {
                Box(guest.modifier) {
                    tooltipDecorator.Decoration(guest.content)
                }
            }
        }
    }
}

/** Puts the popup at a point of the window, moved back inside it when it would overflow. */
private class TooltipPositionProvider(private val at: IntOffset) : PopupPositionProvider {
    /**
     * In a window 800 px wide, a 200 px popup at x = 700 moves to 600. coerceAtLeast comes last,
     * so a popup larger than the window sticks to 0.
     */
    override fun calculatePosition(
        anchorBounds: IntRect,
        windowSize: IntSize,
        layoutDirection: LayoutDirection,
        popupContentSize: IntSize,
    ) = IntOffset(
        at.x.coerceAtMost(windowSize.width - popupContentSize.width).coerceAtLeast(0),
        at.y.coerceAtMost(windowSize.height - popupContentSize.height).coerceAtLeast(0),
    )
}

fun Modifier.tooltip(
    content: @Composable () -> Unit,
    delayMillis: Int = 500,
    placement: EasyTooltipPlacement = EasyTooltipPlacement.Pointer,
    modifier: Modifier = Modifier,
): Modifier = this then TooltipElement(content, delayMillis, placement, modifier)

fun Modifier.tooltip(text: String): Modifier = tooltip(content = { BasicText(text) })

/**
 * Compose compares elements with equals to decide whether to call update on the existing node. The
 * node itself is kept, along with its hover state.
 */
private data class TooltipElement(
    val content: @Composable () -> Unit,
    val delayMillis: Int,
    val placement: EasyTooltipPlacement,
    val modifier: Modifier,
) : ModifierNodeElement<TooltipGuestNode>() {
    override fun create() = TooltipGuestNode(content, delayMillis, placement, modifier)

    override fun update(node: TooltipGuestNode) = node.update(content, delayMillis, placement, modifier)
}
