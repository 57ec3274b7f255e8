/*
 * Binds a typed value to an editable text field, keeping the typed text apart from the value so
 * that partial or unreadable input survives recomposition. ValueTextField keeps the last value it
 * knows and the current text in remembered state, and rebuilds the text only when the caller
 * passes a value different from that one. Each edit goes through applyNewTextValue, which parses
 * the text with a StringConverter and reports either the result or null. Text that fails to parse
 * marks the field as an error and shows the converter's message as a tooltip, and the converter
 * factories below add decimal formatting and constraint checks.
 */
package compose.widgets

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.Stable
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusState
import androidx.compose.ui.focus.onFocusChanged
import compose.utils.tooltip
import java.util.Locale

interface StringConverter<T> {
    fun valueToString(value: T): String
    /** Throws on text it can't read. */
    fun stringToValue(string: String): T
}

object DecimalIntConverter : StringConverter<Int> {
    override fun valueToString(value: Int): String = value.toString()
    override fun stringToValue(string: String): Int = string.toInt()
}

interface TextFieldProvider<T> {
    @Composable
    fun textField(text: String, onValueChange: (String) -> Unit, value: T?, isError: Boolean, modifier: Modifier)
}

@Composable
fun <T: Any> ValueTextField(
    value    : T?,
    onValueChange  : (T?) -> Unit,
    stringConverter: StringConverter<T>,
    textFieldProvider: TextFieldProvider<T>
) {
    // Mirrors the last value the field knew, so a value echoed back by the caller does not
    // overwrite the text being typed.
    val internalValue = remember { mutableStateOf<T?>(null) }
    val textValue = remember { mutableStateOf("")    }

    // For example, a caller value of 5 while internalValue is 3 replaces the text with "5", but an
    // echoed 3 leaves typed text such as "03" as it is.
    if (value != internalValue.value) {
        internalValue.value = value
        textValue.value = if (value == null) "" else stringConverter.valueToString(value)
    }

    // Pair of (isError, errorText) derived from the current text
    val state = remember(stringConverter) {
        derivedStateOf {
            // Empty text counts as an error but carries no message, so no tooltip appears.
            if (textValue.value == "") {
                true to null
            } else {
                // The message is whatever the converter throws; text that parses yields (false,
                // null).
                kotlin
                    .runCatching { stringConverter.stringToValue(textValue.value) }
                    .let { (it.isFailure) to it.exceptionOrNull()?.message }
            }
        }
    }

    val (isError, errorText) = state.value

    // Keyed on value so that the lambda compares each parse against the caller's latest value.
    val onTextChange = remember(stringConverter, onValueChange, value) {
        { text: String ->
            applyNewTextValue(stringConverter, onValueChange, value, textValue, internalValue, text)
        }
    }

    // On focus loss, reformat the text from the last valid value
    val onFocus = remember(isError, stringConverter) {
        { it: FocusState ->
            if (!it.hasFocus && !isError) {
                // With two decimal places, text "1.5" becomes "1.50" once focus leaves; if
                // internalValue is null the text is left untouched.
                internalValue.value?.let { textValue.value = stringConverter.valueToString(it) }
            }
        }
    }

    textFieldProvider.textField(
        text           = textValue.value,
        onValueChange  = onTextChange,
        value          = internalValue.value,
        isError        = isError,
        modifier       = Modifier
            .onFocusChanged(onFocus)
            .then(if (errorText != null) Modifier.tooltip(errorText) else Modifier)
    )
}

@Stable
fun DecimalDoubleConverter(decimalPlaces: Int?): StringConverter<Double> =
    object: StringConverter<Double> {
        override fun valueToString(value: Double): String = decimalFormat(value, decimalPlaces)
        override fun stringToValue(string: String): Double = string.toDouble()
    }

@Stable
fun ConstrainedDecimalIntConverter(
    constraint: ((Int) -> Boolean)?,
    constraintFailureMessage: (String) -> String = { "Value $it is not legal here" }
): StringConverter<Int> =
    if (constraint == null) DecimalIntConverter
    else object: StringConverter<Int> {
        override fun valueToString(value: Int): String = value.toString()
        /**
         * Non-numeric text and text failing the constraint both throw IllegalArgumentException,
         * which applyNewTextValue catches as a RuntimeException.
         */
        override fun stringToValue(string: String): Int =
            string
                .toIntOrNull()
                .let { it ?: throw IllegalArgumentException("$string is not a valid number") }
                .also { if (!constraint(it)) throw IllegalArgumentException(constraintFailureMessage(string)) }
    }

@Stable
fun ConstrainedDecimalDoubleConverter(
    decimalPlaces: Int?,
    constraint: ((Double) -> Boolean)?,
    constraintFailureMessage: (String) -> String = { "Value $it is not legal here" }
): StringConverter<Double> =
    object: StringConverter<Double> {
        override fun valueToString(value: Double): String = decimalFormat(value, decimalPlaces)
        override fun stringToValue(string: String): Double =
            string
                .toDoubleOrNull()
                .let { it ?: throw IllegalArgumentException("$string is not a valid number") }
                .also { if (constraint != null && !constraint(it)) throw IllegalArgumentException(constraintFailureMessage(string)) }
    }

private fun decimalFormat(value: Double, decimalPlaces: Int?) =
    if (decimalPlaces == null) "$value" else "%.${decimalPlaces}f".format(Locale.ROOT, value)

private fun <T : Any> applyNewTextValue(
    stringConverter: StringConverter<T>,
    onValueChange: (T?) -> Unit,
    value: T?,
    textValue: MutableState<String>,
    internalValue: MutableState<T?>,
    text: String
) {
    // The text is stored before parsing so that unreadable input stays visible.
    textValue.value = text
    val parsedValue = try {
        stringConverter.stringToValue(text)
    } catch (e: RuntimeException) {
        // A failed parse reports null, and internalValue records it, so a caller that stores the
        // null doesn't make the sync clear the typed text.
        internalValue.value = null
        onValueChange(null)
        return
    }
    // A parse equal to the current value, such as "03" when value is 3, updates only the text and
    // sends no callback.
    if (parsedValue != value) {
        internalValue.value = parsedValue
        onValueChange(parsedValue)
    }
}
