package compose.widgets

import androidx.compose.runtime.Composable

/**
 * Shows the billionaire's row, or an empty cell when the entry is only a placeholder.
 */
class BillionaireOrEmptyCell(private val billionaire: Billionaire) {

    @Composable
    operator fun invoke(row: GridScope.GridRowScope) = with(row) {
        // Placeholder entries fill the slot with emptyCell(0) instead of a row.
        if (!billionaire.isPlaceholder) BillionaireRow(row, billionaire) else emptyCell(0)
    }

}
