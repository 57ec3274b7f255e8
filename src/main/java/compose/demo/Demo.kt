/*
 * Builds one desktop window that lays out demo sections for the library's widgets and modifiers in
 * three columns. main creates a single KeyShortcutsManager, sends the window's key events to it
 * and provides it, together with a tooltip host, to everything below. That is how
 * BillionairesSection can register a shortcut and how Modifier.tooltip calls find a host. Each
 * section otherwise keeps its own remembered state. In the selectable list, one selection model is
 * shared by key handling, tap handling, scrolling and per-row focus.
 */
package compose.demo

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.focusable
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Button
import androidx.compose.material.DropdownMenuItem
import androidx.compose.material.MaterialTheme
import androidx.compose.material.OutlinedTextField
import androidx.compose.material.Surface
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.modifier.modifierLocalProvider
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.unit.DpRect
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Popup
import androidx.compose.ui.window.Window
import androidx.compose.ui.window.application
import androidx.compose.ui.window.rememberWindowState
import compose.input.KeyShortcut
import compose.utils.EasyTooltipPlacement
import compose.utils.KeyShortcutsManager
import compose.utils.LocalKeyShortcutsManager
import compose.utils.ModifierLocalSelected
import compose.utils.NoIndication
import compose.utils.ProvideKeyShortcutsManager
import compose.utils.ProvideTooltipHost
import compose.utils.bringIntoViewWhenFocusedWithMargins
import compose.utils.bringIntoViewWhenSelectedWithMargins
import compose.utils.focusWhenClicked
import compose.utils.highlightOnHover
import compose.utils.itemIndexAt
import compose.utils.rememberDropdownMenuPositionProvider
import compose.utils.requestFocusWhenSelected
import compose.utils.requestInitialFocus
import compose.utils.scrollToMakeVisible
import compose.utils.tooltip
import compose.widgets.AutoSuggestTextField
import compose.widgets.AutoSuggestTextFieldPageProvider
import compose.widgets.BillionairesGrid
import compose.widgets.ConstrainedDecimalDoubleConverter
import compose.widgets.ConstrainedDecimalIntConverter
import compose.widgets.DecimalDoubleConverter
import compose.widgets.EasyTooltipsDecorator
import compose.widgets.EditableText
import compose.widgets.SampleBillionaires
import compose.widgets.StringConverter
import compose.widgets.TextFieldProvider
import compose.widgets.ValueTextField
import compose.widgets.itemsInPage
import compose.widgets.moveSelectionWithKeys
import compose.widgets.plus
import compose.widgets.rememberAppendSuffixTransformation
import compose.widgets.rememberPrependPrefixTransformation
import compose.widgets.rememberSingleItemSelectionModel

/** One window that shows each control of the library. */
fun main() = application {
    // Remembered so the same manager survives recomposition; the window's onKeyEvent and the
    // provided composition local must refer to this one instance, or shortcuts registered through
    // the local would never see any key.
    val keyShortcutsManager = remember { KeyShortcutsManager() }
    Window(
        onCloseRequest = ::exitApplication,
        title = "Compose utils and widgets",
        state = rememberWindowState(width = 1200.dp, height = 800.dp),
        onKeyEvent = keyShortcutsManager::onKeyEvent,
    ) {
        // The shortcut manager is provided outermost and the tooltip host inside it, so everything
        // in Demo can reach both; LocalTooltipHost has no default host and throws when read
        // outside ProvideTooltipHost.
        ProvideKeyShortcutsManager(keyShortcutsManager) {
            ProvideTooltipHost(EasyTooltipsDecorator) {
                MaterialTheme { Demo() }
            }
        }
    }
}

@Composable
internal fun Demo() {
    // Three columns side by side: two fixed at 420 dp and 360 dp, then the list section, which
    // sets its own width.
    Row(Modifier.padding(16.dp), horizontalArrangement = Arrangement.spacedBy(24.dp)) {
        Column(Modifier.width(420.dp), verticalArrangement = Arrangement.spacedBy(16.dp)) {
            BillionairesSection()
            AutoSuggestSection()
            Text("Double-click to edit, Enter to finish:")
            EditableText("Edit me", Modifier.tooltip("An EditableText"))
            PopupSection()
        }
        Column(Modifier.width(360.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            ValueFieldsSection()
            // The text stays empty because the change callback discards input; the field only
            // demonstrates focus on start.
            OutlinedTextField("", {}, Modifier.requestInitialFocus(), label = { Text("Focused on start") })
            ScrollingFieldsSection()
        }
        SelectableListSection()
    }
}

@Composable
internal fun BillionairesSection() {
    // The spread copies the sample into a new snapshot state list, so dragging reorders this copy,
    // recomposes the grid, and never touches SampleBillionaires.
    val billionaires = remember { mutableStateListOf(*SampleBillionaires.toTypedArray()) }
    // KeyShortcut.matches requires the exact modifier flags, so only Ctrl+R without Shift, Alt or
    // Meta fires; clear then addAll restores the sample order within the same state list.
    LocalKeyShortcutsManager.current.register(KeyShortcut(Key.R, ctrl = true)) {
        billionaires.clear()
        billionaires.addAll(SampleBillionaires)
    }
    Text("Billionaires: drag rows to reorder, Ctrl+R resets the order")
    BillionairesGrid(billionaires, Modifier.border(1.dp, Color.Gray))
}

/**
 * Lower-case names matched by a case-insensitive prefix below.
 */
private val Fruits = listOf(
    "apple", "apricot", "avocado", "banana", "blackberry", "blueberry", "cherry", "coconut", "cranberry",
    "grape", "grapefruit", "kiwi", "lemon", "lime", "mango", "melon", "orange", "papaya", "peach", "pear",
)

@Composable
internal fun AutoSuggestSection() {
    // Empty until a suggestion is chosen; updated only by onSuggestionChosen, not by typing.
    var chosen by remember { mutableStateOf("") }
    Text("Type a fruit for suggestions:")
    // Blank text yields no suggestions, and the field shows its menu only for a non-empty list, so
    // the menu stays closed on blank input; "ap" gives apple and apricot, "GR" gives grape and
    // grapefruit.
    AutoSuggestTextField(
        autoSuggest = { text -> if (text.isBlank()) emptyList() else Fruits.filter { it.startsWith(text, ignoreCase = true) } },
        onValueChange = {},
        textFieldProvider = AutoSuggestTextFieldPageProvider,
        onSuggestionChosen = { _, item -> chosen = item },
    )
    // Shows the item passed to onSuggestionChosen, which is the whole fruit name, not the typed
    // prefix.
    Text("Chosen fruit: $chosen")
}

@Composable
internal fun PopupSection() {
    // open decides whether the popup is composed at all; the button sets it, and dismissal or any
    // item click clears it.
    var open by remember { mutableStateOf(false) }
    // Counts clicks on the text at the end of the row.
    var clicks by remember { mutableStateOf(0) }
    Row(horizontalArrangement = Arrangement.spacedBy(16.dp), verticalAlignment = Alignment.CenterVertically) {
        Box {
            // With BelowElement placement, TooltipHostImpl.show puts the tooltip at the element's
            // left edge and bottom, instead of under the pointer.
            Button({ open = true }, Modifier.tooltip({ Text("Opens a dropdown popup") }, placement = EasyTooltipPlacement.BelowElement)) {
                Text("Open popup")
            }
            // Composed inside the Box so the popup is anchored to the Box's bounds, which are the
            // button's.
            if (open) {
                Popup(
                    rememberDropdownMenuPositionProvider(DpRect(0.dp, 4.dp, 0.dp, 4.dp), reservedHeight = 120.dp),
                    onDismissRequest = { open = false },
                ) {
                    Surface(elevation = 8.dp) {
                        // IntrinsicSize.Max makes the column as wide as its widest item, so all
                        // three items share one width.
                        Column(Modifier.width(IntrinsicSize.Max)) {
                            listOf("First", "Second", "Third").forEach {
                                // Clicking an item only closes the popup; the chosen label is not
                                // kept.
                                DropdownMenuItem({ open = false }) { Text("$it choice") }
                            }
                        }
                    }
                }
            }
        }
        // A remembered interaction source with NoIndication makes the text clickable without any
        // press feedback; only the counter shows that a click happened.
        Text(
            "No indication: clicked $clicks times",
            Modifier.clickable(remember { MutableInteractionSource() }, NoIndication) { clicks++ }.padding(8.dp),
        )
    }
}

/** The example's text field: outlined, red while [isError], with a label and a visual transformation. */
internal class DemoTextFieldProvider<T>(
    private val label: String,
    private val visualTransformation: VisualTransformation,
) : TextFieldProvider<T> {
    /**
     * The value argument is ignored; the field is drawn from its text alone, fixed at 200 dp wide
     * and single-line, with the outline turned red by isError.
     */
    @Composable
    override fun textField(text: String, onValueChange: (String) -> Unit, value: T?, isError: Boolean, modifier: Modifier) =
        OutlinedTextField(
            text, onValueChange, modifier.width(200.dp),
            label = { Text(label) }, isError = isError, singleLine = true, visualTransformation = visualTransformation,
        )
}

/** A [ValueTextField] with the last value it reported beside it. */
@Composable
internal fun <T : Any> ValueFieldRow(initialValue: T, converter: StringConverter<T>, provider: TextFieldProvider<T>) {
    // Typed nullable because ValueTextField's callback assigns to it; the Text beside it prints
    // whatever was last reported, including "null".
    var value by remember { mutableStateOf<T?>(initialValue) }
    Row(verticalAlignment = Alignment.CenterVertically) {
        ValueTextField(value, { value = it }, converter, provider)
        Text("  value: $value")
    }
}

@Composable
internal fun ValueFieldsSection() {
    // Each transformation is remembered, so the remember(kg) below builds its provider once
    // instead of on every composition.
    val kg = rememberAppendSuffixTransformation { " kg" }
    val dollars = rememberPrependPrefixTransformation { "$ " }
    // plus combines the two, so the shown text is "≈ " in front, the field's text, then " %".
    val percent = rememberPrependPrefixTransformation { "≈ " } plus rememberAppendSuffixTransformation { " %" }
    ValueFieldRow(72.5, DecimalDoubleConverter(1), remember(kg) { DemoTextFieldProvider("Weight", kg) })
    // The predicate accepts 1 through 100 inclusive; typing 150 fails it, and the lambda builds
    // the message "150 is not between 1 and 100".
    ValueFieldRow(
        10,
        ConstrainedDecimalIntConverter({ it in 1..100 }, { "$it is not between 1 and 100" }),
        remember(dollars) { DemoTextFieldProvider("Price, 1 to 100", dollars) },
    )
    // 0.0..1.0 is a closed range, so both 0 and 1 are accepted; the converter is given 2 as its
    // first argument.
    ValueFieldRow(
        0.5,
        ConstrainedDecimalDoubleConverter(2, { it in 0.0..1.0 }),
        remember(percent) { DemoTextFieldProvider("Share, 0 to 1", percent) },
    )
}

@Composable
internal fun ScrollingFieldsSection() {
    Text("Tab through: each field scrolls into view with 16 dp around it")
    // The fixed 140 dp height is smaller than six fields, so the column must scroll; padding
    // placed after verticalScroll pads the scrolled content, not the frame.
    Column(Modifier.height(140.dp).border(1.dp, Color.Gray).verticalScroll(rememberScrollState()).padding(8.dp)) {
        // Each remember inside repeat is keyed by its position in the loop, so every field keeps
        // its own text.
        repeat(6) { index ->
            var text by remember { mutableStateOf("") }
            // The margin asks for 16 dp on every side to be visible around a focused field, so its
            // neighbours peek into view when tabbing.
            OutlinedTextField(
                text, { text = it },
                Modifier.bringIntoViewWhenFocusedWithMargins(PaddingValues(16.dp)),
                label = { Text("Field ${index + 1}") },
                singleLine = true,
            )
        }
    }
}

@Composable
internal fun SelectableListSection() {
    // Forty items, "Item 1" to "Item 40", at indices 0 to 39, which also form the selectable
    // range.
    val items = remember { (1..40).map { "Item $it" } }
    val listState = rememberLazyListState()
    val selectionModel = rememberSingleItemSelectionModel(selectableRange = items.indices)
    // Restarts whenever the selected index changes and scrolls the list just enough to show that
    // row; with no selection it does nothing.
    LaunchedEffect(selectionModel.selectedIndex) {
        selectionModel.selectedIndex?.let { listState.scrollToMakeVisible(it) }
    }
    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
        Text("Click a row, then Up, Down, Home, End, PageUp, PageDown")
        // Shows "Selected: null" until the first selection is made.
        Text("Selected: ${selectionModel.selectedIndex?.let { items[it] }}")
        // Keys are taken in the preview pass, before any focused row sees them, and PageUp and
        // PageDown move by the count of items in the current page; a tap selects the row under it.
        LazyColumn(
            Modifier
                .width(240.dp)
                .height(400.dp)
                .border(1.dp, Color.Gray)
                .moveSelectionWithKeys(selectionModel, { listState.itemsInPage() }, onPreview = true)
                .focusWhenClicked()
                .pointerInput(Unit) {
                    // offset.y is in the LazyColumn's own coordinates; when itemIndexAt returns
                    // null, for example for a tap below the last row, the selection is left
                    // unchanged.
                    detectTapGestures { offset -> listState.itemIndexAt(offset.y)?.let(selectionModel::selectIndex) }
                },
            listState,
        ) {
            itemsIndexed(items) { index, item ->
                val selected = selectionModel.isIndexSelected(index)
                // The selected flag is provided first in the chain, so the modifiers after it can
                // read it; focusable lets a row take focus, and padding comes last so the
                // background also covers the padded area.
                Text(
                    item,
                    Modifier
                        .fillMaxWidth()
                        .modifierLocalProvider(ModifierLocalSelected) { selected }
                        .requestFocusWhenSelected()
                        .bringIntoViewWhenSelectedWithMargins(PaddingValues(vertical = 8.dp))
                        .focusable()
                        .highlightOnHover(color = Color.Blue, alpha = 0.3f)
                        .background(if (selected) Color(0xFFBBDEFB) else Color.Transparent)
                        .padding(8.dp),
                )
            }
        }
    }
}
