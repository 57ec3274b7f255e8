package compose.widgets

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.Layout
import androidx.compose.ui.layout.layoutId
import androidx.compose.ui.unit.Constraints

interface GridScope {
    interface GridRowScope {
        /** A cell of column [index], as wide as every other cell of that column. */
        @Composable
        fun cell(index: Int, modifier: Modifier = Modifier, content: @Composable () -> Unit)

        /** Column [index]'s space, left empty. */
        @Composable
        fun emptyCell(index: Int)
    }

    @Composable
    fun row(modifier: Modifier = Modifier, content: @Composable GridRowScope.() -> Unit)

    /** A row drawn over the others, at the slot of the row at [index], which is made as tall. */
    @Composable
    fun draggedRow(index: Int, modifier: Modifier = Modifier, content: @Composable GridRowScope.() -> Unit)
}

/**
 * Rows top to bottom, as wide as the grid; column i of each row takes `columnWeights[i]` of that
 * width, so the cells of one column share its width.
 */
@Composable
fun Grid(
    columnWeights: List<Float>,
    modifier: Modifier = Modifier,
    content: @Composable GridScope.() -> Unit,
) {
    Layout(content = { GridScopeImpl(columnWeights).content() }, modifier = modifier) { measurables, constraints ->
        val rowConstraints = Constraints.fixedWidth(constraints.maxWidth)
        // The dragged row is told apart only by the DraggedRowSlot that draggedRow puts on it as
        // its layoutId.
        val draggedMeasurable = measurables.firstOrNull { it.layoutId is DraggedRowSlot }
        val draggedIndex = (draggedMeasurable?.layoutId as DraggedRowSlot?)?.index
        // The dragged row is measured first, because its height becomes the minimum height of the
        // row whose slot it covers.
        val dragged = draggedMeasurable?.measure(rowConstraints)
        // The other measurables keep their emission order, so index here is the row's position in
        // the grid.
        val rows = measurables.filter { it !== draggedMeasurable }.mapIndexed { index, row ->
            row.measure(if (index == draggedIndex) rowConstraints.copy(minHeight = dragged!!.height) else rowConstraints)
        }
        // There are rows.size + 1 tops, and the last one is the total height. Heights 30 and 40
        // give 0, 30 and 70.
        val tops = rows.runningFold(0) { top, row -> top + row.height }
        // The grid's height is its rows' total, clamped into the incoming constraints.
        layout(constraints.maxWidth, tops.last().coerceIn(constraints.minHeight, constraints.maxHeight)) {
            rows.forEachIndexed { index, row -> row.place(0, tops[index]) }
            // An index past the last row lands at tops.last(), below every row. zIndex 1 draws it
            // over the row it covers.
            if (dragged != null) dragged.place(0, tops[draggedIndex!!.coerceAtMost(rows.size)], zIndex = 1f)
        }
    }
}

private class DraggedRowSlot(val index: Int)

private class GridScopeImpl(private val columnWeights: List<Float>) : GridScope {
    @Composable
    override fun row(modifier: Modifier, content: @Composable GridScope.GridRowScope.() -> Unit) {
        Row(modifier) { GridRowScopeImpl(this, columnWeights).content() }
    }

    @Composable
    override fun draggedRow(index: Int, modifier: Modifier, content: @Composable GridScope.GridRowScope.() -> Unit) {
        row(Modifier.layoutId(DraggedRowSlot(index)).then(modifier), content)
    }
}

private class GridRowScopeImpl(
    private val rowScope: RowScope,
    private val columnWeights: List<Float>,
) : GridScope.GridRowScope {
    @Composable
    override fun cell(index: Int, modifier: Modifier, content: @Composable () -> Unit) = with(rowScope) {
        // Each row gets the grid's full width, so a cell's width is its weight over the sum of the
        // weights, the same in every row.
        Box(Modifier.weight(columnWeights[index]).then(modifier)) { content() }
    }

    @Composable
    override fun emptyCell(index: Int) = cell(index) {}
}
