package unnamed

import androidx.compose.runtime.Immutable
import androidx.compose.ui.text.input.TextFieldValue

@Immutable
data class TextRelevantState(

    /** Description text state */
    val description: TextFieldValue = TextFieldValue(),

    /** Raw user input text. */
    val userInputContent: String = "",

    /** Raw suggestion text. */
    val suggestionContent: String = "",

    /** Index of the selected suggestion. */
    val suggestionSelectedIndex: Int = -1,

    /** Index of the selected style. */
    val styleSelectedIndex: Int = 0

)
