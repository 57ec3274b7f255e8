/*
 * Draws the billionaire being dragged as a grid row. It reuses BillionaireRow for the content,
 * over 70% opaque white.
 */
package compose.widgets

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color

class DraggedBillionaireRow(
    private val gridScope: GridScope,
    private val index: Int,
    private val billionaire: Billionaire
) {

    @Composable
    operator fun invoke() {
        with(gridScope) {
            // IntrinsicSize.Min sets the row's height to its content's minimum intrinsic height.
            draggedRow(
                index = index,
                modifier = Modifier.height(IntrinsicSize.Min).background(Color.White.copy(alpha = 0.7f))
            ) {
                // Here this is the scope that draggedRow supplies, so the content lays out like
                // any other billionaire row.
                BillionaireRow(this, billionaire)
            }
        }
    }

}
