/*
 * Renders the auto-suggest popup body as an object that is itself a composable lambda, so it can
 * be passed wherever a composable no-argument function is expected. Each invocation builds a
 * fixed-width elevated Surface, reads the current suggestions and passes them, together with the
 * item content built by autoSuggestDropdownItems, to the caller-supplied decorator, which decides
 * how the items are wrapped. All state and callbacks come in through the constructor and are
 * forwarded unchanged.
 */
package compose.widgets

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.material.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.UiComposable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.unit.Dp

/**
 * Keeps no state of its own; the text field value and popup visibility states belong to the caller
 * and are handed on to the item list as the same instances.
 */
internal class AutoSuggestDropdownMenu<T>(
    private val dropDownWidth: Dp,
    private val dropdownMenuDecorator: @Composable (suggestedEntries: List<T>?, dropdownItemsContent: @Composable ColumnScope.() -> Unit) -> Unit,
    private val suggestedValues: State<List<T>?>,
    private val suggestionsListState: LazyListState,
    private val suggestionsSelectionModel: RangeSingleItemSelectionModel,
    private val selectedItemBackground: Color,
    private val menuItemProvider: AutoSuggestMenuItemProvider,
    private val itemToString: (T) -> String,
    private val onBeforeSuggestionChosen: (T) -> Unit,
    private val onValueChange: (String) -> Unit,
    private val onSuggestionChosen: (index: Int, itemValue: T) -> Unit,
    private val menuItemModifier: LazyItemScope.(
        index: Int,
        itemValue: T,
    ) -> Modifier,
    private val suggestedItemContent: @Composable LazyItemScope.(index: Int, itemValue: T) -> Unit,
    private val textFieldValue: MutableState<TextFieldValue>,
    private val showSuggestions: MutableState<Boolean>,
) : @Composable @UiComposable () -> Unit {
    @Composable
    override fun invoke() {
        // The popup's width comes from dropDownWidth, not from the length of the suggestion texts.
        Surface(
            modifier = Modifier.width(dropDownWidth),
            elevation = autoSuggestDropdownElevation
        ) {
            // Reading the state inside this content lambda ties the Surface content to it, so a
            // new suggestion list recomposes it.
            val suggestedValuesRead = suggestedValues.value
            // The decorator gets the list as read above, which may be null, while the items
            // builder gets the State object itself rather than this snapshot.
            dropdownMenuDecorator(
                suggestedValuesRead,
                autoSuggestDropdownItems(
                    suggestionsListState = suggestionsListState,
                    suggestionsSelectionModel = suggestionsSelectionModel,
                    selectedItemBackground = selectedItemBackground,
                    menuItemProvider = menuItemProvider,
                    suggestedValues = suggestedValues,
                    itemToString = itemToString,
                    onBeforeSuggestionChosen = onBeforeSuggestionChosen,
                    onValueChange = onValueChange,
                    onSuggestionChosen = onSuggestionChosen,
                    menuItemModifier = menuItemModifier,
                    suggestedItemContent = suggestedItemContent,
                    textFieldValue = textFieldValue,
                    showSuggestions = showSuggestions,
                )
            )
        }
    }
}
