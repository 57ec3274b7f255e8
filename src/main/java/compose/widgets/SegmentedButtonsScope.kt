/*
 * Row scope for segmented buttons, where each button call adds one segment and its content
 * receives the checked state.
 */
package compose.widgets

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable

interface SegmentedButtonsScope: RowScope {
    fun button(
        enabled: Boolean = true,
        content: @Composable (checked: Boolean) -> Unit,
    )
}
