package compose.widgets

import androidx.compose.material.ContentAlpha
import androidx.compose.material.LocalContentColor
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.input.OffsetMapping
import androidx.compose.ui.text.input.TransformedText
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.text.withStyle

/**
 * Returns a [VisualTransformation] that appends a [suffix] after the [String] in the original TextField value.
 *
 * @param suffix The [String] to append after the [String] in the original TextField value.
 * @param style The [SpanStyle] to apply on the [suffix]. Defaults to [SpanStyle()].
 */
fun AppendSuffixTransformation(
    suffix: (AnnotatedString) -> String,
    style: SpanStyle = SpanStyle(),
): VisualTransformation = VisualTransformation {
    // The suffix is appended last, so the original characters keep their indices and
    // originalToTransformed can return the offset unchanged.
    val transformedText = buildAnnotatedString {
        append(it)
        withStyle(style) {
            append(suffix(it))
        }
    }
    // The original text keeps its offsets; positions inside the suffix map back to the end of the original text.
    val offsetMapping = object : OffsetMapping {
        override fun originalToTransformed(offset: Int): Int = offset

        // The transformed text is the original plus the suffix, so any offset past it.length falls
        // inside the suffix and is clamped to the original end. Example: "5" plus " kg" gives
        // offset 3 mapped to 1.
        override fun transformedToOriginal(offset: Int): Int = offset.coerceAtMost(it.length)
    }
    TransformedText(transformedText, offsetMapping)
}

/**
 * Returns a [VisualTransformation] that appends a [suffix] after the [String] in the original TextField input.
 *
 * @param suffixAlpha The alpha of the [suffix] value.
 * @param suffix The [String] to append after the [String] in the original TextField value.
 */
@Composable
fun rememberAppendSuffixTransformation(
    suffixAlpha: Float = ContentAlpha.disabled,
    suffix: (AnnotatedString) -> String,
): VisualTransformation {
    val contentColor = LocalContentColor.current
    // Any change in the lambda instance, the content color or the alpha creates a new
    // transformation. A lambda passed inline that is not remembered creates a new one on every
    // recomposition.
    return remember(suffix, contentColor, suffixAlpha) {
        AppendSuffixTransformation(
            suffix = suffix,
            style = SpanStyle(color = contentColor.copy(alpha = suffixAlpha)),
        )
    }
}

/**
 * Returns a [VisualTransformation] that prepends a [prefix] before the [String] in the original TextField value.
 *
 * @param prefix The [String] to prepend before the [String] in the original TextField value.
 * @param style The [SpanStyle] to apply on the [prefix]. Defaults to [SpanStyle()].
 */
fun PrependPrefixTransformation(
    prefix: (AnnotatedString) -> String,
    style: SpanStyle = SpanStyle(),
): VisualTransformation = VisualTransformation {
    // The lambda is called once and the result is reused, so the appended text and the offset
    // shift always use the same length even if the lambda returns something different on each
    // call.
    val prefix = prefix(it)
    val transformedText = buildAnnotatedString {
        withStyle(style) {
            append(prefix)
        }
        append(it)
    }
    // Offsets are shifted by the prefix length; positions inside the prefix map back to the start.
    val offsetMapping = object : OffsetMapping {
        override fun originalToTransformed(offset: Int): Int = offset + prefix.length

        // Example: prefix "$ " (length 2) and original "12". Transformed offset 1 gives -1 and is
        // clamped to 0, so a tap inside the prefix puts the cursor before the first original
        // character.
        override fun transformedToOriginal(offset: Int): Int = (offset - prefix.length).coerceAtLeast(0)
    }
    TransformedText(transformedText, offsetMapping)
}

/**
 * Returns a [VisualTransformation] that prepends a [prefix] before the [String] in the original TextField value.
 *
 * @param prefixAlpha The alpha of the [prefix] value.
 * @param prefix The [String] to prepend before the [String] in the original TextField value.
 */
@Composable
fun rememberPrependPrefixTransformation(
    prefixAlpha: Float = ContentAlpha.disabled,
    prefix: (AnnotatedString) -> String,
): VisualTransformation {
    val contentColor = LocalContentColor.current
    return remember(prefix, contentColor, prefixAlpha) {
        PrependPrefixTransformation(
            prefix = prefix,
            style = SpanStyle(color = contentColor.copy(alpha = prefixAlpha)),
        )
    }
}

/**
 * Chains two transformations: [other] is applied to the output of this one, and the offset mappings are composed.
 */
infix fun VisualTransformation.plus(other: VisualTransformation): VisualTransformation = VisualTransformation {
    val firstTransformedValue = this.filter(it)
    // The second filter receives the already transformed text, so its suffix or prefix lambda sees
    // the first transformation's output and not the raw value.
    val secondTransformedValue = other.filter(firstTransformedValue.text)
    TransformedText(
        text = secondTransformedValue.text,
        offsetMapping = object : OffsetMapping {
            override fun originalToTransformed(offset: Int): Int =
                secondTransformedValue.offsetMapping.originalToTransformed(
                    firstTransformedValue.offsetMapping.originalToTransformed(offset)
                )

            // The order is reversed from originalToTransformed: the outer transformation is undone
            // first, then this one, so each mapping only sees offsets in the text it produced.
            override fun transformedToOriginal(offset: Int): Int =
                firstTransformedValue.offsetMapping.transformedToOriginal(
                    secondTransformedValue.offsetMapping.transformedToOriginal(offset)
                )
        }
    )
}
