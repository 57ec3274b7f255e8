/*
 * Checks that the decimal converters parse and format text and reject values their constraint
 * refuses. With a null constraint, the int factory returns the same DecimalIntConverter object.
 * The double converters are checked under a comma-decimal default locale.
 */
package compose.widgets

import java.util.Locale
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Test

class ConvertersTest {
    @Test
    fun convertersReadTheirTextFormatDecimalsAndRefuseWhatBreaksTheirConstraint() {
        // assertSame checks identity, not equality, so ConstrainedDecimalIntConverter with a null
        // constraint must return that exact shared object.
        assertSame(DecimalIntConverter, ConstrainedDecimalIntConverter(constraint = null))
        assertThrows(NumberFormatException::class.java) { DecimalIntConverter.stringToValue("1.5") }

        val percent = ConstrainedDecimalIntConverter({ it in 0..100 })
        assertEquals(42, percent.stringToValue("42"))
        // NumberFormatException is itself an IllegalArgumentException, so only the messages tell a
        // value that breaks the constraint from text that does not parse.
        assertEquals("Value 101 is not legal here", assertThrows(IllegalArgumentException::class.java) { percent.stringToValue("101") }.message)
        assertEquals("4x is not a valid number", assertThrows(IllegalArgumentException::class.java) { percent.stringToValue("4x") }.message)

        val defaultLocale = Locale.getDefault()
        // The finally block restores the default locale even when an assertion fails, so German
        // formatting does not leak into later tests.
        try {
            Locale.setDefault(Locale.GERMANY) // whose decimal separator is a comma
            // Both values print with a dot even under the German locale, and the constrained
            // converter built with 2 gives 0.50 where the plain one gives 0.5.
            assertEquals("0.50", ConstrainedDecimalDoubleConverter(2, constraint = null).valueToString(0.5))
            assertEquals("0.5", DecimalDoubleConverter(null).valueToString(0.5))
        } finally {
            Locale.setDefault(defaultLocale)
        }
        // "-1" parses as a number but fails the it > 0 predicate, so the double converter refuses
        // it as well.
        assertThrows(IllegalArgumentException::class.java) { ConstrainedDecimalDoubleConverter(1, { it > 0 }).stringToValue("-1") }
    }
}
