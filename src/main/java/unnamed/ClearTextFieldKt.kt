/*
 * Draws a single-line text field whose text is fully owned by the caller: edits go out through
 * onValueChange and the clear button only calls onClear. The caller must set value to empty for
 * the button to disappear. BasicTextField handles editing, and its decorationBox lays out a row of
 * leading icon, placeholder plus text, trailing icon and the clear button. Styling comes from the
 * Material TextFieldColors plus a fixed blue cursor.
 */
package unnamed

import androidx.compose.foundation.clickable
import androidx.compose.foundation.Image
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.TextFieldColors
import androidx.compose.material3.TextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.takeOrElse
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.unit.dp

import com.ralbenex.tutorial.R

/**
 * Single-line text field that shows a clear button while the value is not empty.
 */
@Composable
fun ClearTextField(
    value: String,
    onValueChange: (String) -> Unit,
    onClear: () -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    readOnly: Boolean = false,
    textStyle: TextStyle = TextStyle.Default,
    placeholder: @Composable (() -> Unit)? = null,
    leadingIcon: @Composable (() -> Unit)? = null,
    trailingIcon: @Composable (() -> Unit)? = null,
    isError: Boolean = false,
    visualTransformation: VisualTransformation = VisualTransformation.None,
    keyboardOptions: KeyboardOptions = KeyboardOptions.Default,
    keyboardActions: KeyboardActions = KeyboardActions(),
    interactionSource: MutableInteractionSource = remember { MutableInteractionSource() },
    colors: TextFieldColors = TextFieldDefaults.colors(),
) {
    // If color is not provided via the text style, use the colors' text color as a default
    val textColor = textStyle.color.takeOrElse {
        // Error and focus are both passed as false, so only the enabled state affects this
        // fallback color.
        colors.textColor(enabled, false, false)
    }
    // When the style already has a color, textColor equals it, so the merge keeps every other
    // style attribute and only fills in a missing color.
    val mergedTextStyle = textStyle.merge(TextStyle(color = textColor))

    // indicatorLine is an extension declared inside TextFieldDefaults, so with() brings it into
    // scope to draw the underline from enabled, isError, interactionSource and colors.
    val decoratedModifier = with(TextFieldDefaults) {
        modifier.indicatorLine(enabled, isError, interactionSource, colors)
    }

    // singleLine is fixed to true, so callers cannot get a multi-line field from this composable.
    BasicTextField(
        value = value,
        modifier = decoratedModifier,
        onValueChange = onValueChange,
        enabled = enabled,
        readOnly = readOnly,
        textStyle = mergedTextStyle,
        keyboardOptions = keyboardOptions,
        keyboardActions = keyboardActions,
        singleLine = true,
        visualTransformation = visualTransformation,
        cursorBrush = SolidColor(colorResource(id = R.color.tutorial_blue)),
        decorationBox = { innerTextField ->
            // places leading icon, text field with placeholder, trailing icon and clear button
            Row(
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // leading icon
                leadingIcon?.invoke()

                // text field
                Box(modifier = Modifier.weight(1f), Alignment.CenterStart) {
                    // placeholder
                    if (value.isBlank() && value.isEmpty()) {
                        // Any empty string is also blank, so this shows the placeholder only while
                        // the value is empty. One typed space hides it. It is placed before
                        // innerTextField, so the text draws on top in the same CenterStart box.
                        placeholder?.invoke()
                    }
                    // The decorationBox must call innerTextField to show the editable text; the
                    // surrounding Box gives it the row's remaining width.
                    innerTextField()
                }

                // trailing icon
                trailingIcon?.invoke()

                // clear button
                if (value.isNotEmpty()) {
                    // Because it is remembered inside the condition, this source is recreated each
                    // time the button reappears. With indication set to null, taps show no ripple.
                    val mutableInteractionSource = remember { MutableInteractionSource() }
                    // clickable comes before padding, so the tap area is 10+16+10 = 36dp wide and
                    // 9+16+9 = 34dp tall, while the icon itself is 16dp.
                    Box(
                        modifier = Modifier
                            .clickable(
                                interactionSource = mutableInteractionSource,
                                indication = null,
                                onClick = { onClear() }
                            )
                            .padding(
                                start = 10.dp,
                                top = 9.dp,
                                end = 10.dp,
                                bottom = 9.dp
                            )
                            .size(16.dp),
                        contentAlignment = Alignment.TopStart
                    ) {
                        // align(Center) on the image overrides the Box's TopStart alignment, and
                        // the description is read by accessibility services.
                        Image(
                            painter = painterResource(id = R.drawable.ic_search_clear),
                            contentDescription = stringResource(id = R.string.label_cancel),
                            modifier = Modifier.align(Alignment.Center)
                        )
                    }
                }
            }
        },
    )
}
