/*
 * Checks how suffix, prefix and chained transformations map cursor offsets between the text "12"
 * and its displayed form. An offset inside added text maps back to the nearest end of the
 * original. In the chain, the suffix lambda receives the already prefixed text.
 */
package compose.widgets

import androidx.compose.ui.text.AnnotatedString
import org.junit.Assert.assertEquals
import org.junit.Test

class VisualTransformationsTest {
    private val text = AnnotatedString("12")

    @Test
    fun suffixPrefixAndChainedTransformationsMapOffsetsBothWays() {
        // The lambda receives the text and returns the suffix to append. This one ignores its
        // input.
        val suffixed = AppendSuffixTransformation({ " kg" }).filter(text)
        assertEquals("12 kg", suffixed.text.text)
        assertEquals(2, suffixed.offsetMapping.originalToTransformed(2))
        // In "12 kg", offset 4 lies inside the added " kg", which spans offsets 2 to 5.
        assertEquals("inside the suffix: the original end", 2, suffixed.offsetMapping.transformedToOriginal(4))

        val prefixed = PrependPrefixTransformation({ "$ " }).filter(text)
        assertEquals("$ 12", prefixed.text.text)
        // The two-character prefix shifts original offset 1 to 3.
        assertEquals(3, prefixed.offsetMapping.originalToTransformed(1))
        assertEquals("inside the prefix: the original start", 0, prefixed.offsetMapping.transformedToOriginal(1))
        // Transformed offset 4 is the end of "$ 12", and 4 minus the prefix length 2 gives 2.
        assertEquals(2, prefixed.offsetMapping.transformedToOriginal(4))

        val chained = (PrependPrefixTransformation({ "$ " }) plus AppendSuffixTransformation({ " (${it.length})" })).filter(text)
        // The suffix shows (4) because the prefixed text "$ 12" is four characters long.
        assertEquals("the suffix sees the prefixed text", "$ 12 (4)", chained.text.text)
        assertEquals(3, chained.offsetMapping.originalToTransformed(1))
        assertEquals(4, chained.offsetMapping.originalToTransformed(2))
        assertEquals(0, chained.offsetMapping.transformedToOriginal(0))
        // In "$ 12 (4)" the digits sit at offsets 2 and 3, so transformed 3 maps back to original
        // 1.
        assertEquals(1, chained.offsetMapping.transformedToOriginal(3))
        // Transformed offset 8 is the end of the suffix, so it maps back to the original end, 2.
        assertEquals(2, chained.offsetMapping.transformedToOriginal(8))
    }
}
