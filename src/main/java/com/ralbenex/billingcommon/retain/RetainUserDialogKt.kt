/*
 * Builds a Compose dialog that offers a paid plan to a user who is about to leave. It has a
 * gradient header with a crown, a close button and highlighted offer text, and a white lower panel
 * with a pay button, an optional consent checkbox, agreement links and a description. RetainUser
 * owns one remembered checkbox state and hands it to retainUserContent, where the checkbox writes
 * it and the pay button reads it through onConfirmClick. GradientText draws text with a brush: it
 * stores each text layout during composition and paints that layout again in the draw phase. A
 * preview and an easing factory are also defined here.
 */
package com.ralbenex.billingcommon.retain

import androidx.compose.animation.core.Easing
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.sizeIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Checkbox
import androidx.compose.material3.CheckboxDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.LocalTextStyle
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.Stable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.ContentDrawScope
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.LinkAnnotation
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.TextLayoutResult
import androidx.compose.ui.text.TextLinkStyles
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.ralbenex.billingcommon.R
import unnamed.ClickText
import unnamed.PayButton
import unnamed.RetainSurface

@Composable
internal fun RetainUser(
    content: RetainContent,
    onClose: () -> Unit,
    onConfirm: () -> Unit,
) {
    // Held here and passed down so that the checkbox and the pay button's click handler share one
    // value; it starts unchecked and is kept across recompositions.
    val checkedState = remember { mutableStateOf(false) }
    RetainSurface(
        modifier = Modifier.fillMaxWidth(),
        cornerRadius = 20.dp
    ) {
        // The close handler, the content and the shared checkbox state all go through unchanged.
        retainUserContent(onClose, content, onConfirm, checkedState)
    }
}

@Composable
private fun retainUserContent(
    onClose: () -> Unit,
    content: RetainContent,
    onConfirm: () -> Unit,
    checkedState: MutableState<Boolean>,
) {
    // The header column. With infinite offsets, the linear gradient is resolved against the drawn
    // size, so it runs diagonally from the bottom-left corner to the top-right. Its background
    // shape is built from a 12dp rounded rectangle and a 24dp top padding.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .background(
                brush = Brush.linearGradient(
                    listOf(
                        Color(0xFFC8F3F5),
                        Color(0xFFB6F2FB),
                        Color(0xFFB1F2FC),
                        Color(0xFFC7EFFA),
                        Color(0xFFE4E8FB),
                        Color(0xFFEADFFC),
                        Color(0xFFD9DDFD)
                    ),
                    start = Offset(0f, Float.POSITIVE_INFINITY),
                    end = Offset(Float.POSITIVE_INFINITY, 0f)
                ),
                shape = InsetShape.wrap(
                    shape = RoundedCornerShape(12.dp),
                    padding = PaddingValues(top = 24.dp)
                )
            ),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // The Box lets the close button overlap the centred crown image instead of taking a row of
        // its own.
        Box(modifier = Modifier.fillMaxWidth()) {
            Image(
                painter = painterResource(id = R.mipmap.ic_big_crown),
                modifier = Modifier
                    .height(94.dp)
                    .align(Alignment.Center),
                contentDescription = "Crown"
            )
            // A Material Button with transparent colours and zero content padding acts as an icon
            // button; sizeIn caps it at 40dp, and it sits 28dp down from the top.
            Button(
                onClick = onClose,
                modifier = Modifier
                    .padding(end = 4.dp, top = 28.dp)
                    .sizeIn(maxWidth = 40.dp, maxHeight = 40.dp)
                    .align(Alignment.TopEnd),
                colors = ButtonDefaults.buttonColors(
                    disabledContentColor = Color(0x7FFFFFFF),
                    disabledContainerColor = Color.Transparent,
                    containerColor = Color.Transparent,
                    contentColor = Color.White
                ),
                contentPadding = PaddingValues(0.dp),
                content = {
                    Icon(
                        imageVector = Icons.Default.Close,
                        contentDescription = null
                    )
                }
            )
        }
        // Modifier order matters here: the outer 14dp padding insets the white border, and the
        // padding after the border spaces the texts inside it.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 14.dp)
                .border(
                    width = 1.dp,
                    color = Color.White,
                    shape = RoundedCornerShape(12.dp)
                )
                .padding(start = 12.dp, end = 12.dp, top = 20.dp, bottom = 36.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Text(
                text = stringResource(id = R.string.br_congratulations),
                modifier = Modifier.fillMaxWidth(),
                color = Color(0xFF325AB7),
                textAlign = TextAlign.Center,
                fontSize = 19.sp,
                fontWeight = FontWeight.Medium
            )
            // Draws the offer text in a blue-to-purple horizontal gradient, not in a solid colour.
            GradientText(
                text = content.content,
                brush = Brush.horizontalGradient(
                    listOf(
                        Color(0xFF00A5FF),
                        Color(0xFFBC1FFF)
                    )
                ),
                textAlign = TextAlign.Center,
                fontSize = 22.sp,
                fontWeight = FontWeight.SemiBold
            )
        }
    }

    // The white lower panel; its background shape is built from the 20dp and 12dp values.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .background(
                color = Color.White,
                shape = TopArcShape(20.dp, 12.dp)
            ),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // The click goes through onConfirmClick, not straight to onConfirm, so the consent rule
        // applies before confirming.
        PayButton(
            modifier = Modifier
                .padding(start = 16.dp, top = 30.dp, end = 16.dp)
                .fillMaxWidth(),
            text = content.payButtonText,
            onClick = {
                onConfirmClick(content, onConfirm, checkedState)
            }
        )
        // The row appears only when checkBoxText is non-null; onConfirmClick uses the same null
        // test to decide whether consent is required.
        content.checkBoxText?.let {
            Row(
                modifier = Modifier
                    .align(Alignment.CenterHorizontally)
                    .padding(horizontal = 16.dp),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // The checked flag comes from the shared state, and each toggle writes back to it,
                // which recomposes the checkbox with the new value.
                Checkbox(
                    checked = isChecked(checkedState),
                    onCheckedChange = { onCheckedChange(checkedState, it) },
                    colors = CheckboxDefaults.colors(
                        checkedColor = Color(0xFF3D73FF),
                        uncheckedColor = Color(0x800F172A),
                        checkmarkColor = Color.White
                    )
                )
                // Any link styling or click targets in this text come from annotations inside the
                // checkBoxText value itself, as in the preview.
                Text(
                    text = it,
                    color = Color(0x800F172A),
                    fontSize = 10.sp
                )
            }
        }

        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceAround,
            verticalAlignment = Alignment.Top
        ) {
            // One transparent text button per agreement, spread with SpaceAround; an empty list
            // leaves this row empty.
            content.agreements.forEach {
                TextButton(
                    onClick = it.onClick,
                    colors = ButtonDefaults.buttonColors(
                        contentColor = Color(0x800F172A),
                        containerColor = Color.Transparent,
                        disabledContainerColor = Color.Transparent,
                        disabledContentColor = Color(0x7F0F172A)
                    )
                ) {
                    // The button calls the agreement's own onClick; the helper below only supplies
                    // its label.
                    linkButtonContent(it)
                }
            }
        }

        // Gets a 12dp top padding only when there are no agreement buttons above it to provide the
        // gap.
        Text(
            text = content.payDescribe,
            modifier = Modifier
                .padding(
                    start = 16.dp,
                    end = 16.dp,
                    top = if (content.agreements.isEmpty()) 12.dp else 0.dp,
                    bottom = 12.dp)
                .fillMaxWidth(),
            color = Color(0x800F172A),
            fontSize = 10.sp,
            textAlign = TextAlign.Center
        )
    }
}

@Composable
private fun RowScope.linkButtonContent(clickText: ClickText) {
    Text(
        text = clickText.text,
        textAlign = TextAlign.Center,
        fontSize = 10.sp
    )
}

/**
 * The arguments go to a normal Text. The draw modifier skips drawContent and instead repaints the
 * stored layout with the brush, so the glyphs appear only in the gradient.
 */
@Composable
fun GradientText(
    text: String,
    brush: Brush,
    modifier: Modifier = Modifier,
    fontSize: TextUnit = TextUnit.Unspecified,
    fontStyle: FontStyle? = null,
    fontWeight: FontWeight? = null,
    fontFamily: FontFamily? = null,
    letterSpacing: TextUnit = TextUnit.Unspecified,
    textDecoration: TextDecoration? = null,
    textAlign: TextAlign? = null,
    lineHeight: TextUnit = TextUnit.Unspecified,
    overflow: TextOverflow = TextOverflow.Clip,
    softWrap: Boolean = true,
    maxLines: Int = Int.MAX_VALUE,
    minLines: Int = 1,
    style: TextStyle = LocalTextStyle.current,
) {
    // Null until the first layout pass, and while it is null the draw step paints nothing;
    // onTextLayout fills it for every new layout.
    val layoutResult = remember { mutableStateOf<TextLayoutResult?>(null) }
    Text(
        text = text,
        modifier = modifier.drawWithContent {
            drawGradientText(layoutResult, brush, this)
        },
        fontSize = fontSize,
        fontStyle = fontStyle,
        fontWeight = fontWeight,
        fontFamily = fontFamily,
        letterSpacing = letterSpacing,
        textDecoration = textDecoration,
        textAlign = textAlign,
        lineHeight = lineHeight,
        overflow = overflow,
        softWrap = softWrap,
        maxLines = maxLines,
        minLines = minLines,
        onTextLayout = { storeTextLayout(layoutResult, it) },
        style = style
    )
}

/**
 * Previews the dialog in the ru locale, which affects only the resource strings, such as the
 * congratulations text.
 */
@Preview(locale = "ru")
@Composable
fun RetainUserPreview() {
    val context = LocalContext.current
    // The index of the opening bracket, used as the inclusive start of the link range.
    val b = "我已阅读并同意《自动续费协议》".indexOf("《")
    // Adding 1 makes the end exclusive, so the range also covers the closing bracket; for example,
    // b = 7 and a closing bracket at 14 give the range 7 until 15.
    val e = "我已阅读并同意《自动续费协议》".indexOf("》") + 1

    // Remembered so that the preview builds its content once, not on every recomposition.
    val retainContent = remember {
        RetainContent.createRetain(
            context = context,
            freeDay = 7,
            currency = "¥18.00",
            payButtonText = "继续",
            agreements = listOf(
                ClickText(AnnotatedString("《用户协议》")) {},
                ClickText(AnnotatedString("《隐私政策》")) {}
            ),
            checkBoxText = buildAnnotatedString {
                append("我已阅读并同意《自动续费协议》")

                // The link is styled blue and underlined, but its listener is null, so it has no
                // click action of its own.
                addLink(
                    clickable = LinkAnnotation.Clickable(
                        tag = "《自动续费协议》",
                        styles = TextLinkStyles(
                            style = SpanStyle(
                                color = Color(0xFF3D73FF),
                                textDecoration = TextDecoration.Underline
                            )
                        ),
                        linkInteractionListener = null
                    ),
                    start = b,
                    end = e
                )

            },
        )
    }

    // The close and confirm callbacks are no-ops in the preview.
    RetainUser(retainContent, {}, {})
}

private fun setChecked(
    checkedState: MutableState<Boolean>,
    checked: Boolean,
) {
    checkedState.value = checked
}

private fun isChecked(checkedState: MutableState<Boolean>): Boolean {
    return checkedState.value
}

private fun onCheckedChange(checkedState: MutableState<Boolean>, checked: Boolean) {
    setChecked(checkedState, checked)
}

private fun onConfirmClick(
    content: RetainContent,
    onConfirm: () -> Unit,
    checkedState: MutableState<Boolean>,
) {
    // Confirms when the box is ticked, or when there is no checkbox text and therefore no consent
    // to ask for; otherwise the content's toastNoAgreement is called and onConfirm is not.
    if (isChecked(checkedState) || content.checkBoxText == null) {
        onConfirm()
    } else {
        content.toastNoAgreement()
    }
}

/**
 * Plays [easing] [count] times over the fraction, running every odd cycle backwards.
 */
@Stable
fun pingPongEasing(count: Int, easing: Easing = FastOutSlowInEasing): Easing {
    return Easing { fraction ->
        val p = fraction * count
        // An even cycle index plays the curve forwards and an odd one plays it in reverse.
        // Example: count = 2 and fraction = 0.75 give p = 1.5, so cycle = 1, progress = 0.5, and
        // the value is transform(0.5) on the way back.
        val cycle = p.toInt() % 2
        // At fraction = 1 and count = 2, p = 2.0, so cycle = 0 and progress = 0, giving
        // transform(0); an even count ends where it began, while count = 3 ends at transform(1).
        val progress = p % 1
        easing.transform(if (cycle == 0) progress else 1 - progress)
    }
}

private fun storeTextLayout(
    layoutResult: MutableState<TextLayoutResult?>,
    it: TextLayoutResult,
) {
    // Because the draw lambda reads this state, storing a new layout makes the text redraw with
    // it.
    layoutResult.value = it
}

// Paints the laid-out text with the brush in place of the normal content.
private fun drawGradientText(
    layoutResult: MutableState<TextLayoutResult?>,
    brush: Brush,
    contentDrawScope: ContentDrawScope,
) {
    // Draws on the raw canvas with MultiParagraph.paint and the brush, so it does nothing until a
    // layout has been stored.
    contentDrawScope.drawContext.canvas.apply {
        layoutResult.value?.multiParagraph?.paint(this, brush)
    }
}
