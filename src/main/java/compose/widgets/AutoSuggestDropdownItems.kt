/*
 * Builds the content that AutoSuggestTextField's dropdown renders: a lazy column of the current
 * suggestions, each wrapped by the menu item provider. It shares the field's selection model, list
 * state, text state and visibility state, so a click here and Enter in the field both end in
 * chooseSuggestion with the same effect. The lambda reads suggestedValues when it runs, so new
 * suggestions recompose the list.
 */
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
 * [selectedItemBackground]; clicking one chooses it. A function returning a lambda, since the
 * Compose compiler gives a class implementing this function type a wrong bridge method.
 */
internal fun <T> autoSuggestDropdownItems(
    suggestionsListState: LazyListState,
    suggestionsSelectionModel: RangeSingleItemSelectionModel,
    selectedItemBackground: Color,
    menuItemProvider: AutoSuggestMenuItemProvider,
    suggestedValues: State<List<T>?>,
    itemToString: (T) -> String,
    onBeforeSuggestionChosen: (T) -> Unit,
    onValueChange: (String) -> Unit,
    onSuggestionChosen: (index: Int, itemValue: T) -> Unit,
    menuItemModifier: LazyItemScope.(index: Int, itemValue: T) -> Modifier,
    suggestedItemContent: @Composable LazyItemScope.(index: Int, itemValue: T) -> Unit,
    textFieldValue: MutableState<TextFieldValue>,
    showSuggestions: MutableState<Boolean>,
): @Composable ColumnScope.() -> Unit = {
    LazyColumn(state = suggestionsListState) {
        // A null suggestion list, as before the first result arrives, renders as an empty list.
        itemsIndexed(suggestedValues.value.orEmpty()) { index, item ->
            val selected = suggestionsSelectionModel.isIndexSelected(index)
            // The selected background is added after the caller's menuItemModifier, so it applies
            // on top of whatever that modifier sets.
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
                // The item's look comes entirely from suggestedItemContent; the provider only
                // supplies the clickable menu item around it.
                suggestedItemContent(index, item)
            }
        }
    }
}
