/*
 * Shows a retention offer as a Compose dialog. BestDiscountsDialog hosts a ComposeView whose
 * content reads discountsState, so replacing that state redraws BestDiscountsScreen with new text.
 * The companion show suspends on the main thread until the user confirms (true) or the dialog is
 * dismissed (false). It uses one AtomicBoolean so that the continuation resumes at most once.
 * BestDiscounts lays out a gradient card with a close button, the offer text, a pay button gated
 * by an optional agreement checkbox, agreement links and a corner badge with the percentage. The
 * preview section builds sample content with no-op callbacks.
 */
package com.ralbenex.billingcommon.retain

import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import androidx.activity.ComponentDialog
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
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
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.paint
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.ralbenex.billingcommon.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.coroutines.resume
import unnamed.ClickText
import unnamed.DiscountSurface
import unnamed.PayButton

/**
 * Once created, the dialog does not close on back press or an outside touch; it closes through the
 * close button, dismiss() or the caller's onConfirm logic.
 */
class BestDiscountsDialog @JvmOverloads constructor(
    context: Context,
    themeResId: Int = 0
) : ComponentDialog(context, themeResId) {
    /**
     * Compose state read inside content(), so assigning a new value recomposes the screen, whether
     * before or after the dialog is shown.
     */
    @JvmField
    val discountsState: MutableState<BestDiscountsContent> = mutableStateOf(
        BestDiscountsContent.createEmpty()
    )

    /**
     * Called when the pay button passes the agreement check; null means the tap does nothing. The
     * dialog stays open unless this callback closes it.
     */
    @JvmField
    var onConfirm: (() -> Unit)? = null

    private fun invokeOnConfirm() {
        onConfirm?.invoke()
    }

    private fun dismissSelf() {
        dismiss()
    }

    @Composable
    private fun content() {
        // Reading .value here subscribes this composition to changes in discountsState.
        val discounts = discountsState.value
        BestDiscountsScreen(
            discounts,
            { dismissSelf() },
            { invokeOnConfirm() }
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A transparent window background lets the card's rounded corners and the overhanging
        // badge show without a window fill behind them.
        window?.setBackgroundDrawable(
            ColorDrawable(Color.Transparent.toArgb())
        )
        val view = ComposeView(context)
        setContentView(view)
        // Back press and outside taps no longer dismiss the dialog, so show resumes only through
        // confirm, the close button or cancellation.
        setCancelable(false)
        view.setContent { content() }
    }

    /**
     * Returns this so calls can be chained, as show does after setOnConfirm.
     */
    fun setDiscounts(value: BestDiscountsContent): BestDiscountsDialog {
        discountsState.value = value
        return this
    }

    fun setOnConfirm(block: () -> Unit): BestDiscountsDialog {
        onConfirm = block
        return this
    }

    companion object {
        @Suppress("unused")
        suspend fun show(context: Context, best: BestDiscountsContent): Boolean {
            // Creating and showing the dialog needs the main thread, so the whole suspension runs
            // on Dispatchers.Main.
            return withContext(Dispatchers.Main) {
                suspendCancellableCoroutine { continuation ->
                    val dialog = BestDiscountsDialog(context)
                    // Set by whichever of confirm, dismiss or cancellation comes first; the others
                    // then skip resuming, because resuming a continuation twice throws.
                    val handled = AtomicBoolean(false)

                    dialog.setOnConfirm {
                        if (handled.compareAndSet(false, true)) {
                            // cancel() also fires the dismiss listener; handled is already true by
                            // then, so the result stays true and does not become false.
                            dialog.cancel()
                            // Resumes the suspended show with true after the dialog is closed.
                            continuation.resume(true)
                        }
                    }.setDiscounts(best)
                    // Covers the close button and any other dismiss path, resuming with false.
                    dialog.setOnDismissListener {
                        if (handled.compareAndSet(false, true)) {
                            continuation.resume(false)
                        }
                    }
                    // If the caller is cancelled, the dialog is closed without resuming.
                    continuation.invokeOnCancellation {
                        // Marked first so the dismiss listener triggered by dismiss() does not
                        // resume a cancelled continuation.
                        handled.set(true)
                        dialog.dismiss()
                    }
                    // Shown only after all listeners are in place.
                    dialog.show()
                }
            }
        }
    }
}

/**
 * 最佳折扣页面
 * @param info 页面信息
 * @param onClose 关闭点击
 * @param onConfirm 付费点击
 */
@Composable
internal fun BestDiscountsScreen(info: BestDiscountsContent, onClose: () -> Unit, onConfirm: () -> Unit) {
    // Public entry to the layout; it passes its arguments to BestDiscounts unchanged.
    BestDiscounts(info, onClose, onConfirm)
}

@Composable
private fun BestDiscounts(info: BestDiscountsContent, onClose: () -> Unit, onConfirm: () -> Unit) {
    // Agreement checkbox state. It is remembered across recompositions and starts unchecked each
    // time this composable enters composition.
    val expanded = remember { mutableStateOf(false) }
    // The outer box stacks the card and, drawn after it, the percentage badge on top at the
    // top-left.
    Box(Modifier.fillMaxWidth(), Alignment.TopStart) {
        Box(
            Modifier
                .fillMaxWidth()
                .padding(start = 32.dp, top = 20.dp, end = 32.dp)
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
                    shape = RoundedCornerShape(12.dp)
                ),
            Alignment.TopStart
        ) {
            // Zero content padding and a 40dp maximum size keep the close icon small in the card's
            // top-end corner.
            Button(
                onClick = onClose,
                modifier = Modifier
                    .padding(top = 4.dp, end = 4.dp)
                    .sizeIn(maxWidth = 40.dp, maxHeight = 40.dp)
                    .align(Alignment.TopEnd),
                colors = ButtonDefaults.buttonColors(
                    containerColor = Color.Transparent,
                    contentColor = Color.White,
                    disabledContainerColor = Color.Transparent,
                    disabledContentColor = Color(0x7FFFFFFF)
                ),
                contentPadding = PaddingValues(0.dp)
            ) {
                Icon(Icons.Filled.Close, contentDescription = null)
            }

            DiscountSurface(spacing = 20.dp) {
                // Upper panel with the offer text over a white-to-transparent vertical fade.
                Column(
                    Modifier
                        .fillMaxWidth()
                        .padding(top = 36.dp, start = 24.dp, end = 24.dp)
                        .background(
                            brush = Brush.verticalGradient(
                                listOf(
                                    Color.White,
                                    Color.White,
                                    Color.White,
                                    Color.Transparent,
                                )
                            ),
                            shape = RoundedCornerShape(10.dp)
                        )
                        .padding(horizontal = 12.dp),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    Text(
                        info.content,
                        modifier = Modifier
                            .padding(top = 30.dp)
                            .fillMaxWidth(),
                        color = Color(0xFF325AB7),
                        fontSize = 18.sp,
                        fontWeight = FontWeight.Medium,
                        textAlign = TextAlign.Center
                    )
                    // Discounted price in orange, between the offer text and the original price.
                    Text(
                        info.discountsPrice,
                        modifier = Modifier
                            .padding(top = 10.dp)
                            .fillMaxWidth(),
                        color = Color(0xFFFF7000),
                        fontSize = 18.sp,
                        fontWeight = FontWeight.SemiBold,
                        textAlign = TextAlign.Center
                    )

                    // Shows originalPrice struck through under the discounted price.
                    Text(
                        info.originalPrice,
                        modifier = Modifier
                            .padding(top = 6.dp, bottom = 36.dp)
                            .fillMaxWidth(),
                        color = Color(0xFF325AB7),
                        fontSize = 12.sp,
                        textDecoration = TextDecoration.LineThrough,
                        textAlign = TextAlign.Center
                    )
                }

                // Lower white panel that holds the pay button, the agreement checkbox, the links
                // and the payment description.
                Column(
                    Modifier
                        .fillMaxWidth()
                        .background(
                            color = Color.White,
                            shape = TopArcShape(20.dp, 12.dp)
                        ),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start,
                ) {

                    // The label comes from payButtonText; the click runs the agreement gate below.
                    PayButton(
                        modifier = Modifier
                            .padding(top = 30.dp, start = 16.dp, end = 16.dp)
                            .fillMaxWidth(),
                        text = info.payButtonText,
                    ) {
                        // Without the agreement checked, only the reminder is shown
                        if (!isExpanded(expanded) && info.checkBoxText != null) {
                            // toastNoAgreement is reached only when a checkbox exists and is
                            // unchecked; with checkBoxText null, every tap confirms.
                            info.toastNoAgreement()
                        } else {
                            onConfirm()
                        }
                    }

                    // The checkbox row appears only when checkBoxText is non-null, which matches
                    // the gate in the pay button's click.
                    info.checkBoxText?.let {
                        Row(Modifier
                            .align(Alignment.CenterHorizontally)
                            .padding(horizontal = 16.dp), Arrangement.Start, Alignment.CenterVertically) {
                            Checkbox(
                                checked = isExpanded(expanded),
                                onCheckedChange = { onCheckedChange(expanded, it) },

                                colors = CheckboxDefaults.colors(
                                    checkedColor = Color(0xFF3D73FF),
                                    uncheckedColor = Color(0x800F172A),
                                    checkmarkColor = Color.White
                                )
                            )
                            Text(it, color = Color(0x800F172A), fontSize = 10.sp)
                        }
                    }
                    Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceAround, Alignment.Top) {
                        // One transparent text button per agreement, spread evenly across the row;
                        // an empty list leaves the row empty.
                        info.agreements.forEach {
                            TextButton(
                                onClick = it.onClick,
                                colors = ButtonDefaults.buttonColors(
                                    containerColor = Color.Transparent,
                                    contentColor = Color(0x800F172A),
                                    disabledContainerColor = Color.Transparent,
                                    disabledContentColor = Color(0x7F0F172A)
                                ),
                            ) {
                                Text(
                                    it.text,
                                    fontSize = 10.sp,
                                    textAlign = TextAlign.Center,
                                )
                            }
                        }
                    }
                    // Top padding is 12dp only when agreements is empty, since otherwise the
                    // agreement buttons already give the gap above.
                    Text(
                        info.payDescribe,
                        modifier = Modifier
                            .padding(
                                top = if (info.agreements.isEmpty()) 12.dp else 0.dp,
                                start = 16.dp,
                                end = 16.dp,
                                bottom = 12.dp
                            )
                            .fillMaxWidth(),
                        color = Color(0x800F172A),
                        fontSize = 10.sp,
                        textAlign = TextAlign.Center,
                    )
                }
            }
        }

        // Badge column. Its 20dp start padding, smaller than the card's 32dp, and its lack of a
        // top offset make it overlap the card's top-left corner. The bitmap is cropped to fill the
        // area behind the percentage and the br_off_2 text.
        Column(
            Modifier
                .padding(start = 20.dp)
                .paint(
                    painterResource(R.mipmap.bg_discount),
                    contentScale = ContentScale.Crop
                )
                .padding(6.dp, 16.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // The percentage text sits above the br_off_2 label, with line heights matching the
            // font sizes.
            Text(
                info.discountsPercentage,
                color = Color(0xFF0F172A),
                fontWeight = FontWeight.SemiBold,
                fontSize = 20.sp,
                lineHeight = 20.sp
            )
            Text(
                stringResource(R.string.br_off_2),
                color = Color(0xFF0F172A),
                fontSize = 12.sp,
                lineHeight = 12.sp
            )
        }
    }
}

//--------------------------------------------preview----------------------------------------------
@Preview
@Composable
fun BestDiscountsPreview() {
    // The preview's Context, passed to createBestDiscounts.
    val selection = LocalContext.current

    // Built once and kept across preview recompositions.
    val info = remember {
        BestDiscountsContent.createBestDiscounts(
            selection,
            originalPrice = "$100.00/月",
            discountsPrice = "$200.00/月",
            percentage = 50,
            payButtonText = "继续",
            agreements = listOf(
                ClickText(AnnotatedString("隐私政策"), onClick = ::onPrivacyPolicyClick),
                ClickText(AnnotatedString("用户协议"), onClick = ::onUserAgreementClick),
            )
        )
    }

    // Calls BestDiscounts directly with no-op callbacks, so taps in the preview do nothing.
    BestDiscounts(info, ::onCloseClick, ::onConfirmClick)
}

private fun onPrivacyPolicyClick(){}

private fun onUserAgreementClick() {}

private fun onCloseClick() {}

private fun onConfirmClick() {}

/**
 * Reads the checkbox state; used by both the pay button gate and the Checkbox.
 */
private fun isExpanded(checked: MutableState<Boolean>): Boolean = checked.value

/**
 * Writes the new checked value, which recomposes both the Checkbox and the pay button's gate.
 */
private fun onCheckedChange(checked: MutableState<Boolean>, value: Boolean) {
    checked.value = value
}
//--------------------------------------------preview----------------------------------------------
