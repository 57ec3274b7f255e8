/*
 * Supplies the text field for the auto-suggest widget. It is a single-line Material TextField with
 * autocorrect turned off, and it passes the caller's value, change callback and modifier through
 * unchanged.
 */
package compose.widgets

import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.TextField
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.TextFieldValue

object AutoSuggestTextFieldPageProvider : AutoSuggestTextFieldProvider {

    @Composable
    override fun provideTextField(
        value: TextFieldValue,
        onValueChange: (TextFieldValue) -> Unit,
        modifier: Modifier
    ) = TextField(
        value = value,
        onValueChange = onValueChange,
        modifier = modifier,
        keyboardOptions = KeyboardOptions(autoCorrect = false),
        singleLine = true
    )

}
