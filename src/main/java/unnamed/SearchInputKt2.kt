/*
 * Builds a single-line search field with a cancel button beside it. BasicTextField is framed by
 * SearchFieldDecorator, which receives a derived "text is empty" state so the hint and clear icon
 * follow the text, plus onClear as the clear icon's action. Focus depends on the caller-owned
 * canFocus flag: focusProperties reads it, and any pointer press on the field sets it to true. The
 * field can therefore start unable to take focus and become focusable on touch. Focus changes are
 * logged, the Search keyboard action logs and calls onSubmit, and the cancel button calls
 * onCancel.
 */
package unnamed

import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.text.input.KeyboardActionHandler
import androidx.compose.foundation.text.input.TextFieldLineLimits
import androidx.compose.foundation.text.input.TextFieldState
import androidx.compose.foundation.text.input.rememberTextFieldState
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusProperties
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.input.pointer.PointerEventPass
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.telsatec.search.R

/**
 * canFocus is both read and written here, so the caller owns it and can reset it to false. The
 * default requester is remembered so the same instance survives recomposition.
 */
@Composable
fun SearchInput(
    modifier: Modifier = Modifier,
    state: TextFieldState,
    source: MutableInteractionSource? = null,
    requester: FocusRequester = remember { FocusRequester() },
    canFocus: MutableState<Boolean>,
    onClear: () -> Unit = {},
    onCancel: () -> Unit = {},
    onSubmit: () -> Unit = {}
) {
    // remember is keyed on state, so a new TextFieldState gets a fresh derived state.
    // derivedStateOf notifies readers only when emptiness flips: typing "a" and then "ab" changes
    // the value once, from true to false.
    val isHintVisible = remember(state) {
        derivedStateOf { state.text.isEmpty() }
    }
    val colors = TelsaTecColors
    Row(
        modifier = modifier.padding(start = 14.dp, end = 2.dp),
        horizontalArrangement = Arrangement.spacedBy(2.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // This composable does not clear the text itself. onClear is only passed on as the clear
        // icon's click, so the caller must edit state.
        BasicTextField(
            state = state,
            textStyle = TextStyle.Default.copy(fontSize = 14.sp, color = colors.textColor),
            modifier = Modifier
                .weight(1f)
                .pointerInput(canFocus) {
                    // A pointer event is awaited once per gesture on the Initial pass, so this
                    // handler sees the press before the field's own handlers. It consumes nothing,
                    // which means the tap still reaches the field after canFocus becomes true.
                    awaitEachGesture {
                        awaitPointerEvent(PointerEventPass.Initial)
                        canFocus.value = true
                    }
                }
                .focusProperties {
                    // Read whenever focus is resolved. While the flag is false the field refuses
                    // focus, including a request through requester.
                    this.canFocus = canFocus.value
                }
                .onFocusChanged { focusState ->
                    // logging only happens while the logger's call context is enabled
                    val depth = Logger.callContext.depth
                    val offset = Logger.callContext.offset
                    if (Logger.callContext.isEnabled) {
                        val savedDepth: Int
                        val savedOffset: Int
                        // The two values are read together under the lock so they form one
                        // consistent pair.
                        synchronized(Logger.callContext) {
                            savedDepth = Logger.callContext.depth
                            savedOffset = Logger.callContext.offset
                        }
                        Logger.callContext.depth = depth
                        Logger.callContext.offset = offset
                        // try/finally makes the restore step run even if the log call throws.
                        try {
                            Logger.log("search FocusChanged", focusState)
                        } finally {
                            // restore the previous position unless it was changed meanwhile
                            synchronized(Logger.callContext) {
                                if (Logger.callContext.depth == depth && Logger.callContext.offset == offset) {
                                    Logger.callContext.depth = savedDepth
                                    Logger.callContext.offset = savedOffset
                                }
                            }
                        }
                    }
                }
                .focusRequester(requester),
            keyboardOptions = KeyboardOptions(imeAction = ImeAction.Search),
            onKeyboardAction = KeyboardActionHandler {
                // Runs for the Search key set in keyboardOptions. The log call happens before
                // onSubmit.
                Logger.log("key action")
                onSubmit()
            },
            lineLimits = TextFieldLineLimits.SingleLine,
            interactionSource = source,
            cursorBrush = SolidColor(colors.primaryColor),
            decorator = SearchFieldDecorator(isHintVisible, onClear)
        )

        // The cancel button only forwards to onCancel. It leaves the text and focus state to the
        // caller.
        TextButton(
                onClick = { onCancel() },
                colors = colors.primaryTextColors(),
                content = {
                    Text(text = stringResource(com.ralbenex.commont.R.string.dialog_cancel))
                }
            )
    }
}


@Composable
@Preview(showBackground = true, locale = "zh")
fun SearchInputPreview() {
    val searchState = rememberTextFieldState()
    // canFocus starts false, so in the preview the field cannot take focus until it is pressed.
    val canFocus = remember {
        mutableStateOf(false)
    }
    SearchInput(
        state = searchState,
        canFocus = canFocus
    )
}
