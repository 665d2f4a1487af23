package unnamed

import androidx.compose.ui.text.AnnotatedString

/**
 * 功能：可点击的文字
 *
 * 说明：参数为文字与点击时的行为
 */
data class ClickText(val text: AnnotatedString, val onClick: () -> Unit)
