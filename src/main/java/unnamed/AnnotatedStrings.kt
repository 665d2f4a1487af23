package unnamed

import androidx.compose.ui.text.AnnotatedString

/** The text as an [AnnotatedString] without styles. */
fun String.toAnnotatedString(): AnnotatedString = AnnotatedString(this)
