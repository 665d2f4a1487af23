/*
 * Provides a numeric text field that keeps an integer inside a range and passes an optional suffix
 * to a MaskVisualTransformation. NumberTextField holds its own text state and resyncs it from the
 * caller's value on each recomposition. It filters typed input to digits and clamps it before
 * calling back. A cleared field stays blank until focus is lost.
 */
package unnamed

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.LocalTextStyle
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.onFocusEvent
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

@Composable
fun SuffixTextField(
    modifier: Modifier = Modifier,
    options: KeyboardOptions = KeyboardOptions.Default,
    style: TextStyle = LocalTextStyle.current,
    value: String,
    suffix: String,
    onValueChange: (String) -> Unit
) {
  val visualTransformation = rememberSuffixVisualTransformation(suffix)
  BasicTextField(
    value = value,
    onValueChange = onValueChange,
    modifier = modifier,
    textStyle = style,
    keyboardOptions = options,
    visualTransformation = visualTransformation
  )
}

@Composable
fun NumberTextField(
    modifier: Modifier = Modifier,
    style: TextStyle = LocalTextStyle.current.copy(
      color = Color.Black,
      fontSize = 15.sp,
      textAlign = TextAlign.Center,
      fontWeight = FontWeight.SemiBold
    ),
    value: Int,
    range: IntRange = 0..255,
    suffix: String = "",
    onValueChange: (Int) -> Unit
) {
  // The text is kept apart from value so it can be blank while value is 0; remember without a key
  // means the initial value is only read once.
  val hostText = remember { mutableStateOf(value.toString()) }
  // Set when the user clears the field; nothing here resets it.
  val hadReject = remember { mutableStateOf(false) }
  // For example, value 300 with range 0..255 gives "255".
  val incoming = value.coerceIn(range).toString()
  // Keep the field empty while the user has cleared it and the value is still 0
  if (hostText.value != incoming &&
      (!hadReject.value || value != 0 || hostText.value.isNotEmpty())
  ) {
    hostText.value = incoming
  }
  val keyboardOptions = KeyboardOptions.Default.copy(keyboardType = KeyboardType.Number)
  val baseModifier = modifier
    .size(60.dp, 32.dp)
    .background(Color.White, RoundedCornerShape(6.dp))
    .wrapContentHeight()
  // Losing focus on a blank field puts "0" back, which matches incoming when value is 0.
  val focusAwareModifier = baseModifier.onFocusEvent { focusState ->
    if (!focusState.isFocused && hostText.value.isEmpty()) hostText.value = "0"
  }
  SuffixTextField(
    modifier = focusAwareModifier,
    options = keyboardOptions,
    style = style,
    value = hostText.value,
    suffix = suffix,
    onValueChange = onTextChanged@{ next ->
      val filtered = next.filter { it.isDigit() }
      // "12a3" filters to "123"; a digit string too long for Int gives null and falls back to 0.
      val newValue = filtered.toIntOrNull() ?: 0
      if (newValue == 0 && filtered.isEmpty()) {
        hadReject.value = true
        hostText.value = ""
        if (value != 0) onValueChange(0)
        return@onTextChanged
      }
      val finalValue = newValue.coerceIn(range)
      // The text is not set here; new text appears only when the caller updates value and the sync
      // above runs. With value already 255, typing "300" triggers no callback, so the field keeps
      // "255".
      if (finalValue != value) onValueChange(finalValue)
    }
  )
}

@Composable
fun rememberSuffixVisualTransformation(
    suffix: String
) = remember(suffix) {
  // Keyed on suffix, so the transformation is rebuilt only when the suffix changes.
  if (suffix.isEmpty()) VisualTransformation.None else MaskVisualTransformation(suffix)
}

@Preview
@Composable
fun AlphaTextFieldPreview() {
  NumberTextField(value = 128, onValueChange = {})
}
