/*
 * Holds tooltip settings and this element's bounds in root coordinates, and passes them to the
 * tooltip host found through LocalTooltipHost. Content, placement, modifier and bounds are
 * snapshot state, so readers see changes made by update or layout. Pointer events go to the host,
 * and detaching tells the host to drop this guest.
 */
package compose.utils

import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.input.pointer.PointerEvent
import androidx.compose.ui.input.pointer.PointerEventPass
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.layout.boundsInRoot
import androidx.compose.ui.node.CompositionLocalConsumerModifierNode
import androidx.compose.ui.node.GlobalPositionAwareModifierNode
import androidx.compose.ui.node.PointerInputModifierNode
import androidx.compose.ui.node.currentValueOf
import androidx.compose.ui.unit.IntSize

internal class TooltipGuestNode(
    /**
     * 提示框内容，可在任意 composable 上自定义
     */
    content: @Composable () -> Unit,
    var delayMillis: Int,
    /**
     * 提示框位置
     */
    tooltipPlacement: EasyTooltipPlacement,
    /**
     * 修饰提示框内容
     */
    modifier: Modifier,
) : Modifier.Node(),
    CompositionLocalConsumerModifierNode,
    GlobalPositionAwareModifierNode,
    PointerInputModifierNode {
    /**
     * Setters are private, so after construction only update changes these values.
     */
    var content: @Composable () -> Unit by mutableStateOf(content)
        private set

    var tooltipPlacement: EasyTooltipPlacement by mutableStateOf(tooltipPlacement)
        private set

    var modifier: Modifier by mutableStateOf(modifier)
        private set

    /**
     * Null until the first global positioning, and set back to null on detach.
     */
    var boundsInRoot: Rect? by mutableStateOf(null)
        private set

    /**
     * Read afresh from the composition local on each access, so it is only usable while the node
     * is attached.
     */
    private val tooltipHost: TooltipHostImpl
        get() = currentValueOf(LocalTooltipHost)

    override fun onDetach() {
        tooltipHost.onGuestDetached(this)
        boundsInRoot = null
    }

    fun update(
        content: @Composable () -> Unit,
        delayMillis: Int,
        tooltipPlacement: EasyTooltipPlacement,
        modifier: Modifier,
    ) {
        this.content = content
        this.delayMillis = delayMillis
        this.tooltipPlacement = tooltipPlacement
        this.modifier = modifier
    }

    override fun onGloballyPositioned(coordinates: LayoutCoordinates) {
        boundsInRoot = coordinates.boundsInRoot()
    }

    override fun onPointerEvent(
        pointerEvent: PointerEvent,
        pass: PointerEventPass,
        bounds: IntSize
    ) {
        // Every pass of every event goes to the host with this node; no filtering happens here.
        tooltipHost.onGuestPointerEvent(this, pointerEvent, pass)
    }

    override fun onCancelPointerInput() {

    }
}
