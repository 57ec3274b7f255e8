/*
 * Implements a text field with a suggestion popup. The typed text drives produceState, which
 * reruns the suspend autoSuggest on each text change, and the selection model's range follows the
 * size of the current list. Key handlers are attached to the field only while the menu is shown,
 * and the popup renders the dropdown items. Enter or a click both go through chooseSuggestion,
 * which writes the field's text, calls the callbacks in a fixed order and closes the menu.
 */
package compose.widgets

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.TextRange
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Popup
import compose.input.KeyShortcut
import compose.input.onKeyShortcut
import compose.utils.rememberDropdownMenuPositionProvider
import compose.utils.scrollToMakeVisible

/**
 * Lets callers supply the clickable row that wraps each suggestion; it must call onClick for
 * clicks to choose the item.
 */
interface AutoSuggestMenuItemProvider {
    @Composable
    fun provideDropdownMenuItem(onClick: () -> Unit, modifier: Modifier, content: @Composable RowScope.() -> Unit)
}

/**
 * Lets callers supply the text field itself; the modifier passed in carries the menu's key
 * handlers and must be applied to the field.
 */
interface AutoSuggestTextFieldProvider {
    @Composable
    fun provideTextField(value: TextFieldValue, onValueChange: (TextFieldValue) -> Unit, modifier: Modifier)
}

internal val autoSuggestDropdownElevation = 8.dp

/**
 * A text field that shows, below it, the values [autoSuggest] returns for its text. Up, Down,
 * Home, End, PageUp and PageDown move the selected suggestion, Enter or a click chooses it and
 * Escape closes the menu.
 */
@Composable
fun <T> AutoSuggestTextField(
    autoSuggest: suspend (String) -> List<T>,
    onValueChange: (String) -> Unit,
    textFieldProvider: AutoSuggestTextFieldProvider,
    modifier: Modifier = Modifier,
    itemToString: (T) -> String = { it.toString() },
    onBeforeSuggestionChosen: (T) -> Unit = {},
    onSuggestionChosen: (index: Int, itemValue: T) -> Unit = { _, _ -> },
    menuItemProvider: AutoSuggestMenuItemProvider = DefaultAutoSuggestMenuItemProvider,
    dropdownMenuDecorator: @Composable (suggestedEntries: List<T>?, dropdownItemsContent: @Composable ColumnScope.() -> Unit) -> Unit =
        { _, dropdownItemsContent -> Column(content = dropdownItemsContent) },
    selectedItemBackground: Color = MaterialTheme.colors.primary.copy(alpha = 0.12f),
    menuItemModifier: LazyItemScope.(index: Int, itemValue: T) -> Modifier = { _, _ -> Modifier },
    suggestedItemContent: @Composable LazyItemScope.(index: Int, itemValue: T) -> Unit = { _, itemValue -> Text(itemToString(itemValue)) },
) {
    // The field's text and caret live here, not in the caller; onValueChange only reports the
    // text.
    val textFieldValue = remember { mutableStateOf(TextFieldValue()) }
    val showSuggestions = remember { mutableStateOf(false) }
    val typedText = textFieldValue.value.text
    // Keyed on typedText, so each text change restarts the producer and cancels the previous run;
    // the state starts at null.
    val suggestedValues = produceState<List<T>?>(
        initialValue = null,
        typedText,
        producer = SuggestedValuesProducer(autoSuggest, typedText),
    )
    val suggestionsListState = rememberLazyListState()
    // Created with an empty range; the range is updated on every composition below, for example
    // 0..2 for three suggestions, or an empty range when there are none.
    val selectionModel = remember { RangeSingleItemSelectionModel(null, IntRange.EMPTY) }
    selectionModel.selectableRange = suggestedValues.value.orEmpty().indices
    // Clears the selection whenever a new list arrives, so an index from an old list never points
    // into a new one.
    LaunchedEffect(suggestedValues.value) { selectionModel.clearSelection() }
    LaunchedEffect(selectionModel.selectedIndex) {
        selectionModel.selectedIndex?.let { suggestionsListState.scrollToMakeVisible(it) }
    }
    // Shown only when the flag is set and the list is non-null and non-empty; an empty result,
    // such as the demo's list for blank text, keeps the menu hidden.
    val menuShown = showSuggestions.value && !suggestedValues.value.isNullOrEmpty()
    var widthPx by remember { mutableStateOf(0) }

    // Measured in pixels from the Box so the dropdown can match the field's width, converted to dp
    // when it is passed on.
    Box(modifier.onSizeChanged { widthPx = it.width }) {
        textFieldProvider.provideTextField(
            value = textFieldValue.value,
            onValueChange = {
                val textChanged = it.text != textFieldValue.value.text
                textFieldValue.value = it
                if (textChanged) {
                    // Only a text change opens the menu; moving the caret or selection updates the
                    // value but leaves the menu as it is, and after Escape the menu stays closed
                    // until the text changes again.
                    showSuggestions.value = true
                    onValueChange(it.text)
                }
            },
            // Listening in the preview pass takes these keys before the text field moves its caret.
            modifier = if (!menuShown) Modifier else Modifier
                .moveSelectionWithKeys(selectionModel, { suggestionsListState.itemsInPage() }, onPreview = true)
                .onKeyShortcut(Key.Escape, onPreview = true) { showSuggestions.value = false }
                .onKeyShortcut(KeyShortcut.anyEnter(), enabled = selectionModel.selectedIndex != null, onPreview = true) {
                    // The index is read again when the key arrives, and the handler returns if the
                    // selection was cleared in the meantime.
                    val index = selectionModel.selectedIndex ?: return@onKeyShortcut
                    // The list is non-null here because the handlers are attached only while
                    // menuShown, which requires a non-empty list.
                    chooseSuggestion(
                        index, suggestedValues.value!![index], itemToString, onBeforeSuggestionChosen, onValueChange,
                        onSuggestionChosen, textFieldValue, showSuggestions,
                    )
                },
        )
        if (menuShown) {
            // Dismissing the popup only lowers the flag; the text and the suggestions stay as they
            // are.
            Popup(
                popupPositionProvider = rememberDropdownMenuPositionProvider(),
                onDismissRequest = { showSuggestions.value = false },
            ) {
                AutoSuggestDropdownMenu(
                    dropDownWidth = with(LocalDensity.current) { widthPx.toDp() },
                    dropdownMenuDecorator = dropdownMenuDecorator,
                    suggestedValues = suggestedValues,
                    suggestionsListState = suggestionsListState,
                    suggestionsSelectionModel = selectionModel,
                    selectedItemBackground = selectedItemBackground,
                    menuItemProvider = menuItemProvider,
                    itemToString = itemToString,
                    onBeforeSuggestionChosen = onBeforeSuggestionChosen,
                    onValueChange = onValueChange,
                    onSuggestionChosen = onSuggestionChosen,
                    menuItemModifier = menuItemModifier,
                    suggestedItemContent = suggestedItemContent,
                    textFieldValue = textFieldValue,
                    showSuggestions = showSuggestions,
                )()
            }
        }
    }
}

/** Puts the chosen item's text in the field, with the caret at its end, and closes the menu. */
internal fun <T> chooseSuggestion(
    index: Int,
    item: T,
    itemToString: (T) -> String,
    onBeforeSuggestionChosen: (T) -> Unit,
    onValueChange: (String) -> Unit,
    onSuggestionChosen: (index: Int, itemValue: T) -> Unit,
    textFieldValue: MutableState<TextFieldValue>,
    showSuggestions: MutableState<Boolean>,
) {
    // The before-callback runs first, then the text is set with the caret at its end, for example
    // "apple" gives TextRange(5), then onValueChange and onSuggestionChosen run. Writing the state
    // directly skips the field's onValueChange, so the menu is not reopened; the new text still
    // triggers a new suggestion run.
    onBeforeSuggestionChosen(item)
    val text = itemToString(item)
    textFieldValue.value = TextFieldValue(text, TextRange(text.length))
    onValueChange(text)
    onSuggestionChosen(index, item)
    // Cleared last, so the menu stays hidden even though new suggestions for the chosen text
    // arrive.
    showSuggestions.value = false
}
