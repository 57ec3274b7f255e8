/*
 * Extension modifiers that scroll an element into view when it gains focus, or when
 * ModifierLocalSelected reads true, with optional margins around it. Each records the element's
 * bounds in a Compose state on every placement, then passes the last stored rect to a
 * BringIntoViewRequester from a coroutine. Bounds come from a caller lambda or from
 * elementBoundsWithMargins.
 */
package compose.utils

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.relocation.BringIntoViewRequester
import androidx.compose.foundation.relocation.bringIntoViewRequester
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.layout.onPlaced
import androidx.compose.ui.modifier.modifierLocalConsumer
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.toSize
import kotlinx.coroutines.launch

/**
 * Grows the requested rect by the margins, so parents scroll until that surrounding space is
 * visible as well.
 */
@OptIn(ExperimentalFoundationApi::class)
fun Modifier.bringIntoViewWhenFocusedWithMargins(
    margins: PaddingValues = PaddingValues(),
): Modifier =
    bringIntoViewWhenFocused { density, layoutDirection, layoutCoordinates -> elementBoundsWithMargins(density, layoutDirection, layoutCoordinates, margins) }

/**
 * The bounds lambda gets the current density, layout direction and the element's coordinates, and
 * must return a rect in the element's local space.
 */
@OptIn(ExperimentalFoundationApi::class)
fun Modifier.bringIntoViewWhenFocused(
    bounds: (Density, LayoutDirection, LayoutCoordinates) -> Rect
): Modifier = composed {
    val scope = rememberCoroutineScope()
    val bringIntoViewRequester = remember { BringIntoViewRequester() }
    // Stays null until the first placement, so a focus event before layout requests nothing.
    var focusedRect by remember { mutableStateOf<Rect?>(null) }
    // rememberUpdatedState lets the long-lived onPlaced callback read the latest density and
    // direction without rebuilding the modifier chain.
    val currentDensity by rememberUpdatedState(LocalDensity.current)
    val currentLayoutDirection by rememberUpdatedState(LocalLayoutDirection.current)

    onPlaced { coordinates ->
        // Calculate the rect of the element when it's placed.
        focusedRect = bounds(currentDensity, currentLayoutDirection, coordinates)
    }
        .bringIntoViewRequester(bringIntoViewRequester)
        .onFocusChanged { focusState ->
            if (focusState.isFocused) {
                // Get the rect of your composable when it's focused and launch the request
                val rect = focusedRect ?: return@onFocusChanged
                // bringIntoView suspends while parents scroll, so it runs in the composition's
                // scope, which is cancelled when this modifier leaves composition.
                scope.launch { bringIntoViewRequester.bringIntoView(rect) }
            }
        }
}

@OptIn(ExperimentalFoundationApi::class, ExperimentalComposeUiApi::class)
fun Modifier.bringIntoViewWhenSelectedWithMargins(
    margins: PaddingValues = PaddingValues(),
): Modifier =
    bringIntoViewWhenSelected { density, layoutDirection, layoutCoordinates -> elementBoundsWithMargins(density, layoutDirection, layoutCoordinates, margins) }

/**
 * Same flow as the focus variant, but it is driven by ModifierLocalSelected rather than by focus.
 */
@OptIn(ExperimentalFoundationApi::class, ExperimentalComposeUiApi::class)
fun Modifier.bringIntoViewWhenSelected(bounds: (Density, LayoutDirection, LayoutCoordinates) -> Rect): Modifier =
    composed {
        val scope = rememberCoroutineScope()
        val requester = remember { BringIntoViewRequester() }
        var focusedRect by remember { mutableStateOf<Rect?>(null) }
        val currentDensity by rememberUpdatedState(LocalDensity.current)
        val currentLayoutDirection by rememberUpdatedState(LocalLayoutDirection.current)

        onPlaced { coordinates ->
            // Calculate the rect of the element when it's placed.
            focusedRect = bounds(currentDensity, currentLayoutDirection, coordinates)
        }
            .bringIntoViewRequester(requester)
            .modifierLocalConsumer {
                // Compose reruns this consumer block whenever a modifier local it reads changes,
                // so each change of this value re-checks it.
                val isSelected = ModifierLocalSelected.current
                // Only true triggers a request; false and null do nothing.
                if (isSelected == true) {
                    // Get the rect of your composable when it's selected and launch the request
                    val rect = focusedRect ?: return@modifierLocalConsumer
                    scope.launch { requester.bringIntoView(rect) }
                }
            }
    }

/**
 * Local coordinates put the element at (0,0), so the margins push left and top into negatives.
 */
private fun elementBoundsWithMargins(
    density: Density,
    layoutDirection: LayoutDirection,
    layoutCoordinates: LayoutCoordinates,
    margins: PaddingValues,
): Rect = with(density) {
    val size = layoutCoordinates.size.toSize()
    // Example: a 100×40 px element, 8.dp margins and density 2 give Rect(-16, -16, 116, 56). The
    // layout direction maps start and end padding to the left or right side.
    Rect(
        left = -margins.calculateLeftPadding(layoutDirection).toPx(),
        top = -margins.calculateTopPadding().toPx(),
        right = size.width + margins.calculateRightPadding(layoutDirection).toPx(),
        bottom = size.height + margins.calculateBottomPadding().toPx()
    )
}
