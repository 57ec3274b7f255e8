/*
 * Implements single selection using Compose snapshot state, so a composition that reads the
 * selection recomposes when it changes. Selection and focus are tracked separately. Selecting an
 * index also moves focus there, deselecting moves focus to the given index, and clearing leaves
 * focus unchanged. Navigation methods first compute a target with previousIndex or nextIndex,
 * which clamp to the bounds and skip unselectable indices. selectIndexImpl then applies the target
 * and reports whether the selection changed. Subclasses supply the bounds, either as a
 * reassignable range or as the last index of a list.
 */
package compose.widgets

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

abstract class SingleItemSelectionModel(initialSelectedIndex: Int? = null): ListSelectionModel {
    /**
     * The bounds are inclusive. The model counts as empty when maxSelectableIndex is less than
     * minSelectableIndex.
     */
    open val minSelectableIndex: Int get() = 0
    open val maxSelectableIndex: Int get() = Int.MAX_VALUE
    var selectedIndex: Int? by mutableStateOf(initialSelectedIndex)
        protected set
    override var focusedIndex: Int? by mutableStateOf(initialSelectedIndex)
        protected set

    /**
     * Hook for subclasses to exclude indices. Navigation steps over any index for which this
     * returns false.
     */
    open fun isSelectable(index: Int) = true

    override fun isIndexSelected(index: Int) = selectedIndex != null && index == selectedIndex

    /**
     * An index outside the bounds, or one that is not selectable, is ignored without notice.
     */
    override fun selectIndex(index: Int) {
        if (index <= maxSelectableIndex && minSelectableIndex <= index && isSelectable(index)) {
            selectIndexImpl(index)
        }
    }

    /**
     * Focus moves to the index even when that index was not the selected one.
     */
    override fun deselectIndex(index: Int) {
        if (selectedIndex == index) {
            selectedIndex = null
        }
        focusedIndex = index
    }

    override fun clearSelection() {
        selectIndexImpl(null)
    }

    /**
     * Returns false when the target equals the current selection, so selecting the
     * already-selected index reports no change. Focus is moved only for a non-null target, which
     * is why clearing keeps focus.
     */
    private fun selectIndexImpl(index: Int?): Boolean {
        if (index != selectedIndex) {
            selectedIndex = index
            if (index != null) {
                focusedIndex = index
            }
            return true
        }
        return false
    }

    override fun selectPrevious(): Boolean = selectIndexImpl(previousIndex(selectedIndex, 1))

    override fun selectNext(): Boolean = selectIndexImpl(nextIndex(selectedIndex, 1))

    override fun selectFirst(): Boolean = selectIndexImpl(minSelectableIndex)

    override fun selectLast(): Boolean = selectIndexImpl(maxSelectableIndex)

    override fun selectPreviousPage(itemsInPage: Int): Boolean = selectIndexImpl(previousIndex(selectedIndex, itemsInPage))

    override fun selectNextPage(itemsInPage: Int): Boolean = selectIndexImpl(nextIndex(selectedIndex, itemsInPage))

    private fun isEmpty(): Boolean = maxSelectableIndex < minSelectableIndex

    /**
     * With no selection, the search starts from maxSelectableIndex. For example, with 5 selected,
     * offset 3 and min 0, the start is 2. If 2 and 1 are unselectable, the result is 0. If 0 is
     * also unselectable, the old selection 5 is kept.
     */
    protected open fun previousIndex(selectedIndex: Int?, offset: Int): Int? {
        var index = if (selectedIndex == null) {
            if (isEmpty()) return null else maxSelectableIndex
        } else {
            (selectedIndex - offset).coerceAtLeast(minSelectableIndex)
        }
        // Skip backwards over unselectable indices; keep the old selection if none is found
        while (!isSelectable(index) && index >= minSelectableIndex) {
            index--
        }
        return if (index >= minSelectableIndex) index else selectedIndex
    }

    /**
     * For example, with max 9, selected 8 and offset 3, the check 9 - 8 < 3 is true, so the start
     * is clamped to 9.
     */
    protected open fun nextIndex(selectedIndex: Int?, offset: Int): Int? {
        // Compared by subtraction so that adding the offset cannot overflow
        var index = if (selectedIndex == null) {
            if (isEmpty()) return null else minSelectableIndex
        } else if (maxSelectableIndex - selectedIndex < offset) {
            maxSelectableIndex
        } else {
            selectedIndex + offset
        }
        while (!isSelectable(index) && index <= maxSelectableIndex) {
            index++
        }
        return if (index <= maxSelectableIndex) index else selectedIndex
    }
}

/**
 * Selects within [selectableRange], which may be reassigned while the selection is kept.
 */
class RangeSingleItemSelectionModel(
    initialSelectedIndex: Int? = null,
    var selectableRange: IntRange,
) : SingleItemSelectionModel(initialSelectedIndex) {
    /**
     * The bounds are read from the range on every access, so reassigning it changes the limits
     * immediately. The current selectedIndex is not moved into the new range.
     */
    override val minSelectableIndex: Int get() = selectableRange.first
    override val maxSelectableIndex: Int get() = selectableRange.last
}

class SingleItemListSelectionModel<T>(
    val items: List<T>,
    initialSelectedIndex: Int? = null,
) : SingleItemSelectionModel(initialSelectedIndex) {
    /**
     * The minimum stays at 0. An empty list gives lastIndex -1, which makes the model empty, so
     * navigating with no selection returns false.
     */
    override val maxSelectableIndex: Int get() = items.lastIndex
}
