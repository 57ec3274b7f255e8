/*
 * Types good and bad text into the demo's Weight, Price and Share fields. It checks the value each
 * field reports, the error marking, the formatting applied when focus is lost, and the error
 * tooltip. Fields are found by their label through their set-text action. Each reported value is
 * read from a "value: ..." text in the section. The section sits in a tooltip host with the easy
 * decorator so the tooltip can be shown.
 */
package compose.demo

import androidx.compose.foundation.layout.Column
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.assert
import androidx.compose.ui.test.assertTextEquals
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performMouseInput
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.requestFocus
import compose.utils.ProvideTooltipHost
import compose.widgets.EasyTooltipsDecorator
import org.junit.Rule
import org.junit.Test

class ValueFieldsTest {
    @get:Rule
    val rule = createComposeRule()

    /**
     * Matches the editable node whose text includes the label. A label shared by two fields would
     * make the lookup fail.
     */
    private fun field(label: String) = rule.onNode(hasSetTextAction() and hasText(label, substring = true))

    /**
     * Replaces the field's text and checks that the reported value text shows reported. The Error
     * semantics key must be set exactly when reported is "null".
     */
    private fun type(label: String, text: String, reported: String) {
        field(label).performTextReplacement(text)
        // The field keeps what was typed, even when the caller stores the null it is told.
        field(label).assert(hasText(text, substring = true))
        rule.onNodeWithText("value: $reported", substring = true).assertExists()
        field(label).assert(
            if (reported == "null") SemanticsMatcher.keyIsDefined(SemanticsProperties.Error)
            else SemanticsMatcher.keyNotDefined(SemanticsProperties.Error)
        )
    }

    @Test
    fun goodTextReportsItsValueAndBadTextReportsNullAndIsMarked() {
        rule.setContent { ProvideTooltipHost(EasyTooltipsDecorator) { Column { ValueFieldsSection() } } }
        // Each field first gets bad text, then good text. The bad text is either not a number or
        // out of range: 500 for Price is outside the 1 to 100 named in its error message, and 2
        // for Share is outside 0 to 1.
        type("Weight", "8x", reported = "null")
        type("Weight", "80.26", reported = "80.26")
        type("Price", "500", reported = "null")
        type("Price", "50", reported = "50")
        type("Share", "2", reported = "null")
        type("Share", "0.3", reported = "0.3")

        // Losing the focus formats a good value with the converter's decimal places.
        field("Price").requestFocus()
        // 80.26 shows as 80.3 with its unit, while Share 0.3 shows with two places. So each field
        // formats with its own converter's decimal places.
        field("Weight").assertTextEquals("Weight", "80.3 kg")
        field("Share").assertTextEquals("Share, 0 to 1", "≈ 0.30 %")

        // Bad text keeps its error message in a tooltip.
        type("Price", "500", reported = "null")
        field("Price").performMouseInput { moveTo(center) }
        rule.onNodeWithText("500 is not between 1 and 100").assertExists()
    }
}
