package unnamed

import androidx.compose.runtime.Immutable
import androidx.compose.ui.text.AnnotatedString

/** Texts of the VIP questionnaire dialog: title, body with its highlighted key point, contact address and fill-in hint. */
@Immutable
data class QuestionnaireContent(
    val title: String,
    val content: AnnotatedString,
    val email: String,
    val fillIn: String
)
