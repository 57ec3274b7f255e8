/*
 * Decorates content by passing it straight to the TooltipDecorator composable from compose.utils.
 */
package compose.widgets

import androidx.compose.runtime.Composable
import compose.utils.TooltipDecorator

object EasyTooltipsDecorator : TooltipDecorator {

    @Composable
    override fun Decoration(content: @Composable () -> Unit) = TooltipDecorator(
        content = content
    )

}
