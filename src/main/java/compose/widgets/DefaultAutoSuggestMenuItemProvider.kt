/*
 * Supplies the default menu item rendering, forwarding each call's click handler, modifier and row
 * content unchanged to Material's DropdownMenuItem.
 */
package compose.widgets

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.DropdownMenuItem
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

internal object DefaultAutoSuggestMenuItemProvider: AutoSuggestMenuItemProvider {
    @Composable
    override fun provideDropdownMenuItem(
        onClick: () -> Unit,
        modifier: Modifier,
        content: @Composable RowScope.() -> Unit,
    ) {
        // No styling or behaviour is added here beyond what DropdownMenuItem provides.
        DropdownMenuItem(
            onClick = onClick,
            modifier = modifier,
            content = content,
        )
    }
}
