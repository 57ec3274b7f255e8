/*
 * Defines the selection contract that list widgets navigate through, together with a read-only
 * model that passes every change request to a callback. It also provides composable helpers that
 * keep a single-item model across recompositions, and a modifier that maps arrow, Home/End and
 * Page keys onto the model's select methods. Each key handler returns the Boolean that the model
 * method it calls returns.
 */
package compose.widgets

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.key.Key
import compose.input.onKeyShortcut

/**
 * Each navigation method returns a Boolean, and the models here return true only when a selection
 * change was made or accepted.
 */
interface ListSelectionModel {
    val focusedIndex: Int?
    fun isIndexSelected(index: Int): Boolean
    fun selectIndex(index: Int)
    fun deselectIndex(index: Int)
    fun clearSelection()
    fun selectPrevious(): Boolean
    fun selectNext(): Boolean
    fun selectFirst(): Boolean
    fun selectLast(): Boolean
    fun selectPreviousPage(itemsInPage: Int): Boolean
    fun selectNextPage(itemsInPage: Int): Boolean
}

/**
 * Because selectedIndex is null, every navigation method returns false without making a request,
 * and a direct selectIndex request is always refused.
 */
val NoSelectionModel = unmodifiableSelectionModel(
    selectedIndex = null,
    onSelectRequest = { false },
    selectableRange = IntRange.EMPTY
)

/**
 * The selection is owned by the caller, so this model never changes anything itself. Each request
 * is passed to onSelectRequest, and its result is returned. deselectIndex and clearSelection do
 * nothing.
 */
fun unmodifiableSelectionModel(
    selectedIndex: Int?,
    onSelectRequest: (Int) -> Boolean,
    selectableRange: IntRange,
): ListSelectionModel = object: ListSelectionModel {
    override val focusedIndex get() = null
    override fun isIndexSelected(index: Int) = selectedIndex != null && index == selectedIndex
    override fun selectIndex(index: Int) { onSelectRequest(index) }
    override fun deselectIndex(index: Int) { }
    override fun clearSelection() { }
    // The target index is clamped into selectableRange. For example, with index 0 selected in
    // range 0..9, selectPrevious requests 0 rather than -1. Without a current selection, no
    // request is made.
    override fun selectPrevious() = if (selectedIndex == null) false else onSelectRequest((selectedIndex - 1).coerceIn(selectableRange))
    override fun selectNext() = if (selectedIndex == null) false else onSelectRequest((selectedIndex + 1).coerceIn(selectableRange))
    override fun selectFirst() = if (selectedIndex == null) false else onSelectRequest(selectableRange.first)
    override fun selectLast() = if (selectedIndex == null) false else onSelectRequest(selectableRange.last)
    override fun selectPreviousPage(itemsInPage: Int) = if (selectedIndex == null) false else onSelectRequest((selectedIndex - itemsInPage).coerceIn(selectableRange))
    override fun selectNextPage(itemsInPage: Int) = if (selectedIndex == null) false else onSelectRequest((selectedIndex + itemsInPage).coerceIn(selectableRange))
}

@Composable
fun rememberSingleItemSelectionModel(initialSelectedIndex: Int? = null, minSelectableIndex: Int = 0, maxSelectableIndex: Int = Int.MAX_VALUE) =
    rememberSingleItemSelectionModel(initialSelectedIndex, minSelectableIndex..maxSelectableIndex)

/**
 * remember creates the model only once, so initialSelectedIndex is used only on the first
 * composition. The apply block runs on every recomposition, so a new range takes effect
 * immediately and the current selection is kept.
 */
@Composable
fun rememberSingleItemSelectionModel(
    initialSelectedIndex: Int? = null,
    selectableRange: IntRange
): SingleItemSelectionModel = remember {
    RangeSingleItemSelectionModel(initialSelectedIndex, selectableRange)
}.apply {
    this.selectableRange = selectableRange
}

/**
 * The model is keyed on the list and on its size. Passing a different list, or changing the size,
 * creates a new model and resets the selection to initialSelectedIndex.
 */
@Composable
fun <T> rememberSingleItemSelectionModel(
    items: List<T>,
    initialSelectedIndex: Int? = null,
): SingleItemListSelectionModel<T> = remember(items, items.size) {
    SingleItemListSelectionModel(items, initialSelectedIndex)
}

/**
 * Page keys are bound only when itemsInPage is supplied. It is called at key-press time, so the
 * page size follows the current layout.
 */
inline fun Modifier.moveSelectionWithKeys(selectionModel: ListSelectionModel, noinline itemsInPage: (() -> Int)? = null, onPreview: Boolean = false) = this
    .onKeyShortcut(onPreview = onPreview, key = Key.DirectionUp) { selectionModel.selectPrevious() }
    .onKeyShortcut(onPreview = onPreview, key = Key.DirectionDown) { selectionModel.selectNext() }
    .onKeyShortcut(onPreview = onPreview, key = Key.MoveHome) { selectionModel.selectFirst() }
    .onKeyShortcut(onPreview = onPreview, key = Key.MoveEnd) { selectionModel.selectLast() }
    .then(
        if (itemsInPage == null) Modifier
        else Modifier
            .onKeyShortcut(onPreview = onPreview, key = Key.PageUp) { selectionModel.selectPreviousPage(itemsInPage()) }
            .onKeyShortcut(onPreview = onPreview, key = Key.PageDown) { selectionModel.selectNextPage(itemsInPage()) }
    )

/**
 * Counts the visible items, including partly visible ones, minus one. For example, 11 visible
 * items give a page step of 10.
 */
inline fun LazyListState.itemsInPage() = layoutInfo.visibleItemsInfo.size - 1
