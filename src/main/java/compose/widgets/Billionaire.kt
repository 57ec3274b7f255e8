package compose.widgets

import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.gestures.drag
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.unit.dp

/**
 * One entry of the billionaires list. [isPlaceholder] marks the slot of the entry being dragged.
 */
data class Billionaire(
    val name: String,
    val country: String,
    val netWorthBillions: Int,
    val isPlaceholder: Boolean = false,
)

/** A few entries, net worth in billions of US dollars, rounded. */
val SampleBillionaires = listOf(
    Billionaire("Ada Moreau", "France", 212),
    Billionaire("Bruno Tanaka", "Japan", 174),
    Billionaire("Clara Jensen", "Denmark", 131),
    Billionaire("Diego Alvarez", "Mexico", 98),
    Billionaire("Esther Okafor", "Nigeria", 64),
)

/** The billionaire's name, country and net worth, in columns 0, 1 and 2. */
@Composable
fun BillionaireRow(row: GridScope.GridRowScope, billionaire: Billionaire) = with(row) {
    val cellModifier = Modifier.padding(8.dp)
    cell(0, cellModifier) { Text(billionaire.name) }
    cell(1, cellModifier) { Text(billionaire.country) }
    cell(2, cellModifier) { Text("$${billionaire.netWorthBillions}B") }
}

/**
 * The billionaires in a grid whose rows are dragged with the mouse to reorder [billionaires].
 * While a row is dragged its entry is a placeholder that moves to the row under the pointer, and
 * the row is drawn over it; on release the entry stays there.
 */
@Composable
fun BillionairesGrid(billionaires: SnapshotStateList<Billionaire>, modifier: Modifier = Modifier) {
    val dragModifier = Modifier.pointerInput(billionaires) {
        // Every row is as tall as the others, so the row under y follows from the grid's height.
        fun slotAt(y: Float) = (y * billionaires.size / size.height).toInt().coerceIn(0, billionaires.lastIndex)
        awaitEachGesture {
            val down = awaitFirstDown()
            var slot = slotAt(down.position.y)
            billionaires[slot] = billionaires[slot].copy(isPlaceholder = true)
            try {
                drag(down.id) { change ->
                    val to = slotAt(change.position.y)
                    if (to != slot) {
                        billionaires.add(to, billionaires.removeAt(slot))
                        slot = to
                    }
                }
            } finally {
                billionaires[slot] = billionaires[slot].copy(isPlaceholder = false)
            }
        }
    }
    Grid(listOf(5f, 3f, 2f), modifier.then(dragModifier)) {
        billionaires.forEach { billionaire ->
            row { BillionaireOrEmptyCell(billionaire)(this) }
        }
        val draggedIndex = billionaires.indexOfFirst { it.isPlaceholder }
        if (draggedIndex >= 0) DraggedBillionaireRow(this, draggedIndex, billionaires[draggedIndex])()
    }
}
