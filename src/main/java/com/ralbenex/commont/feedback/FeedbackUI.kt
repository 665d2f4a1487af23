/*
 * Builds a feedback or report form: a title, a multi-line description box with a live character
 * counter, an email box and a send button. Both inputs live in remembered MutableStates owned by
 * this composable. Derived states read them to decide placeholder visibility, the counter text and
 * color, and whether sending is allowed. A tap launches a coroutine that passes a FeedbackBody
 * built from both fields to the caller's submit lambda. A true result clears both fields, and a
 * sending flag blocks further taps until that coroutine completes.
 */
package com.ralbenex.commont.feedback

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.requiredHeight
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.structuralEqualityPolicy
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.isUnspecified
import androidx.compose.ui.unit.sp
import com.ralbenex.commont.R
import kotlinx.coroutines.launch

/**
 * 该类对外提供反馈ui和提反馈接口
 */
@Composable
fun FeedbackUI(
    modifier: Modifier = Modifier,
    isReport: Boolean = false,
    /**
     * 固定高度 如果不设置则占用权重，权重值为1
     */
    height: Dp = Dp.Unspecified,
    /**
     * 最大字数限制
     */
    maxLength: Int = 5000,
    /**
     * 提交反馈接口
     *
     * @return 提交结果
     */
    submit: suspend (feedbackBody: FeedbackBody) -> Boolean,
) {
    // The coroutine calls submitNew.value, so it always reaches the most recent submit lambda even
    // if the caller passes a new one during recomposition.
    val submitNew = rememberUpdatedState(submit)
    Column(
        modifier = modifier.padding(horizontal = 20.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Text(
            text = stringResource(
                id = if (isReport) R.string.report_title else R.string.feedback_title
            ), color = Color(0xCC0F172A), fontSize = 18.sp, fontWeight = FontWeight.SemiBold,
            textAlign = TextAlign.Center
        )

        /*反馈的描述内容*/
        val content = remember {
            // Created once per composition; the field, placeholder, counter, send check and submit
            // all read this one state.
            mutableStateOf("")
        }
        /*边框圆角*/
        val rounded = RoundedCornerShape(10.dp)
        val weightModifier = Modifier
            .padding(top = 20.dp)
            .fillMaxWidth()

        // weight comes from the ColumnScope receiver, so with no height given the description box
        // shares this Column's leftover vertical space with weight 1.
        val sizeModifier = if (height.isUnspecified) {
            weightModifier.weight(1F)
        } else {
            // requiredHeight forces exactly the given height even when the parent's constraints
            // would allow something else.
            weightModifier.requiredHeight(height)
        }

        // Input longer than the limit is cut rather than rejected: pasting 5003 characters with
        // maxLength 5000 keeps the first 5000.
        BasicTextField(
            content.value,
            { content.value = if (it.length > maxLength) it.substring(0, maxLength) else it },
            modifier = sizeModifier, textStyle = TextStyle(
                color = Color(0xCC0F172A), fontSize = 14.sp
            ), cursorBrush = SolidColor(Color(0xFF3D73FF)),
            decorationBox = { innerTextField ->
                val isEmpty = remember {
                    // Structural equality means readers are invalidated only when emptiness flips,
                    // not on every keystroke.
                    derivedStateOf(structuralEqualityPolicy()) { content.value.isEmpty() }
                }
                Column {
                    // Weight 1 inside the inner Column lets the bordered box take all height above
                    // the counter line.
                    Box(
                        modifier = Modifier
                            .fillMaxWidth()
                            .weight(1F)
                            .background(color = Color(0xFFFAFAFB), shape = rounded)
                            .border(width = 1.dp, color = Color(0xFFEAEAEA), shape = rounded)
                            .padding(start = 18.dp, top = 18.dp, end = 16.dp, bottom = 18.dp)
                    ) {
                        // The hint is emitted before innerTextField, so the Box draws the typed
                        // text on top of it.
                        if (isEmpty.value) {
                            Text(
                                text = stringResource(
                                    id = if (isReport) R.string.report_tint else R.string.feedback_tint
                                ),
                                color = Color(0x800F172A),
                                fontSize = 14.sp
                            )
                        }
                        innerTextField()
                    }
                    // Keyed on maxLength so a new limit rebuilds the derivation; 12 typed
                    // characters with the default limit show "12/5000".
                    val counterText = remember(maxLength) {
                        derivedStateOf(structuralEqualityPolicy()) {
                            String.format("%d/%d", content.value.length, maxLength)
                        }
                    }
                    // Because input is truncated to maxLength, the counter turns red only when the
                    // length equals the limit exactly.
                    val counterColor = remember(maxLength) {
                        derivedStateOf(CounterColor(maxLength, content))
                    }
                    Text(
                        text = counterText.value,
                        modifier = Modifier
                            .padding(top = 6.dp)
                            .align(Alignment.End),
                        color = counterColor.value,
                        fontSize = 10.sp
                    )
                }
            },
        )
        // Overrides the Column's centered alignment so the email label sits at the start edge.
        Text(
            text = stringResource(id = R.string.label_emali),
            color = Color(0xCC0F172A),
            fontSize = 18.sp,
            fontWeight = FontWeight.SemiBold,
            modifier = Modifier
                .align(Alignment.Start),
        )
        val emali = remember {
            mutableStateOf("")
        }
        // Resolved here because stringResource is composable and cannot be called inside the
        // semantics block below.
        val sendFail = stringResource(id = R.string.describe_submitnow)
        val empty = remember {
            derivedStateOf { emali.value.isEmpty() }
        }
        // The email value is capped at 100 characters, the same way the description is capped at
        // maxLength.
        BasicTextField(
            value = emali.value,
            onValueChange = { emali.value = if (it.length > 100) it.substring(0, 100) else it },
            modifier = Modifier
                .padding(top = 10.dp)
                .fillMaxWidth()
                .background(color = Color(0XFFFAFAFB), shape = rounded)
                .border(width = 1.dp, color = Color(0XFFEAEAEA), shape = rounded)
                .height(44.dp),
            keyboardOptions = KeyboardOptions.Default.copy(keyboardType = KeyboardType.Email),
            cursorBrush = SolidColor(Color(0XFF3D73FF)),
            decorationBox = { innerTextField ->
                Box(
                    modifier = Modifier
                        .padding(horizontal = 18.dp)
                        .fillMaxWidth(),
                    contentAlignment = Alignment.CenterStart
                ) {
                    // Shows the email hint only while the email state is empty.
                    if (empty.value) {
                        Text(
                            text = stringResource(id = R.string.describe_peye),
                            color = Color(0x800F172A),
                            fontSize = 14.sp
                        )
                    }
                    innerTextField()
                }
            })

        /*去掉开头的空格后至少5个字符才可提交*/
        val sendEnable = remember {
            derivedStateOf(structuralEqualityPolicy()) {
                // Only the space character is trimmed, so "   abcd" counts 4 and stays disabled,
                // while "\nabcd" counts 5 and enables sending.
                content.value.trimStart { it == ' ' }.length >= 5
            }
        }
        // The scope is tied to this composition, so leaving it cancels a submission that is still
        // running.
        val sendScope = rememberCoroutineScope()
        val sending = remember {
            mutableStateOf(false)
        }
        // The description string resolved above becomes the button's accessibility description.
        Box(
            modifier = Modifier
                .semantics(mergeDescendants = false) {
                    contentDescription = sendFail
                }
                .padding(top = 30.dp)
                .height(44.dp)
                .fillMaxWidth(0.6f)
                .graphicsLayer {
                    // Alpha is read inside the layer block, so an enablement change updates the
                    // drawn layer, giving half opacity while sending is not allowed.
                    alpha = if (sendEnable.value) 1.0f else 0.5f
                }
                .background(
                    color = Color(0xFF3D73FF), shape = CircleShape
                )
                .clickable(enabled = sendEnable.value) {
                    // Ignores repeat taps while an earlier submission is still running.
                    if (sending.value) return@clickable
                    sending.value = true
                    sendScope.launch {
                        // Field values are read when the coroutine runs, not when the button was
                        // composed.
                        val ok = submitNew.value(FeedbackBody.create(content.value, emali.value))
                        // On a false result both fields keep their text, so the user can tap
                        // again.
                        if (ok) {
                            content.value = ""
                            emali.value = ""
                        }
                    }.invokeOnCompletion {
                        // A Job's completion handler runs whether the coroutine succeeded, threw
                        // or was cancelled, so the button is always unlocked afterwards.
                        sending.value = false
                    }
                },
            contentAlignment = Alignment.Center
        ) {
            // Button label; the Box's Center alignment places it in the middle of the pill shape.
            Text(
                text = stringResource(id = R.string.feedback_send),
                color = Color.White,
                fontSize = 16.sp,
                fontWeight = FontWeight.SemiBold
            )
        }
    }
}

/**
 * Previews the report variant in Chinese with a fixed 300dp description height and a submit that
 * always succeeds.
 */
@Preview(locale = "zh", showBackground = true)
@Composable
fun FeedbackUIPreview() {
    FeedbackUI(
        modifier = Modifier
            .padding(top = 20.dp, bottom = 58.dp)
            .fillMaxWidth(), isReport = true, height = 300.dp, submit = {
            true
        })
}
