package unnamed

import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.input.OffsetMapping
import androidx.compose.ui.text.input.TransformedText
import androidx.compose.ui.text.input.VisualTransformation

/** Shows [suffix] after the typed text; the cursor never moves into the suffix. */
class MaskVisualTransformation(private val suffix: String) : VisualTransformation {
    override fun filter(text: AnnotatedString): TransformedText {
        val length = text.length
        val mapping = object : OffsetMapping {
            override fun originalToTransformed(offset: Int): Int = offset
            override fun transformedToOriginal(offset: Int): Int = offset.coerceAtMost(length)
        }
        return TransformedText(text + AnnotatedString(suffix), mapping)
    }

    override fun equals(other: Any?): Boolean = other is MaskVisualTransformation && other.suffix == suffix
    override fun hashCode(): Int = suffix.hashCode()
}
