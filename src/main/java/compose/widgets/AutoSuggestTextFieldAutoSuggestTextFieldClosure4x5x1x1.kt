package compose.widgets

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.input.TextFieldValue

/**
 * The dropdown's items: one menu item per suggested value, the selected one on
 * [selectedItemBackground]; clicking one chooses it.
 */
internal class AutoSuggestTextFieldAutoSuggestTextFieldClosure4x5x1x1<T>(
    private val suggestionsListState: LazyListState,
    private val suggestionsSelectionModel: RangeSingleItemSelectionModel,
    private val selectedItemBackground: Color,
    private val menuItemProvider: AutoSuggestMenuItemProvider,
    private val suggestedValues: State<List<T>?>,
    private val itemToString: (T) -> String,
    private val onBeforeSuggestionChosen: (T) -> Unit,
    private val onValueChange: (String) -> Unit,
    private val onSuggestionChosen: (index: Int, itemValue: T) -> Unit,
    private val menuItemModifier: LazyItemScope.(index: Int, itemValue: T) -> Modifier,
    private val suggestedItemContent: @Composable LazyItemScope.(index: Int, itemValue: T) -> Unit,
    private val dirty: Int,
    private val textFieldValue: MutableState<TextFieldValue>,
    private val showSuggestions: MutableState<Boolean>,
) : @Composable (ColumnScope) -> Unit {
    @Composable
    override fun invoke(scope: ColumnScope) {
        LazyColumn(state = suggestionsListState) {
            itemsIndexed(suggestedValues.value.orEmpty()) { index, item ->
                val selected = suggestionsSelectionModel.isIndexSelected(index)
                menuItemProvider.provideDropdownMenuItem(
                    onClick = {
                        chooseSuggestion(
                            index, item, itemToString, onBeforeSuggestionChosen, onValueChange, onSuggestionChosen,
                            textFieldValue, showSuggestions,
                        )
                    },
                    modifier = menuItemModifier(index, item)
                        .then(if (selected) Modifier.background(selectedItemBackground) else Modifier),
                ) {
                    suggestedItemContent(index, item)
                }
            }
        }
    }
}
