/*
 * Builds a purchase panel for an optional DiscountGoods. It shows a price line, a free-trial line
 * and a description, then a gradient pay button, a row of term-label buttons, an optional content
 * slot and a small footnote. DiscountPay keeps the goods in one produced state that starts from
 * the discount argument and is replaced by whatever fetchDiscount returns. Every text, and whether
 * the button can be clicked, reads that state, so they all recompose together when it changes. The
 * nullable extension functions turn the goods into display text, falling back to empty text or a
 * loading label while there are no goods.
 */
package unnamed

import androidx.annotation.StringRes
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Stable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.ralbenex.usercenter.R

@Composable
fun DiscountPay(
    modifier: Modifier = Modifier,
    values: PaddingValues = PaddingValues.Zero,
    discount: DiscountGoods? = null,
    @StringRes stringRes: Int,
    content: (@Composable () -> Unit)? = null,
    buttonLabelResIds: List<Int> = emptyList(),
    onLabelClick: (Int) -> Unit = { _ -> },
    fetchDiscount: suspend () -> DiscountGoods? = { null },
    onPay: (DiscountGoods) -> Unit = { _ -> },
) {
    // The producer coroutine below is launched once, so it reads the fetch lambda through this
    // updated state. That way it calls the newest lambda passed in, not the one captured at first
    // composition.
    val latestFetchDiscount by rememberUpdatedState(fetchDiscount)
    // Starts with the given goods and replaces them once fetching succeeds
    val discount_ = produceState(discount) {
        // runCatching swallows any exception from the fetch, so a failed fetch leaves the starting
        // goods in place. A successful null result does replace them, which disables the button
        // and shows the loading label again.
        runCatching { latestFetchDiscount() }.onSuccess {
            value = it
        }
    }
    // The click handler calls this at tap time, so it pays with the goods current at that moment
    // rather than a value captured during composition.
    fun getDiscount() = discount_.value

    Column(
        modifier = modifier
            .fillMaxWidth()
            .padding(
                values.withPaddingDp(top = 32.dp, bottom = 45.dp)
            ),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Text(
            text = discount_.value.priceDescription(),
            color = TelsaTecColors.textColor,
            fontSize = 14.sp,
        )
        Text(
            text = discount_.value.freeTrialDescription(),
            modifier = Modifier.padding(top = 18.dp),
            color = TelsaTecColors.textColor,
            fontSize = 14.sp,
        )
        Text(
            text = discount_.value.description(),
            color = TelsaTecColors.textColor,
            fontSize = 14.sp
        )
        // With no goods the button stays in place but ignores taps.
        val hasDiscount = discount_.value != null
        // The clickable and shadow come after the padding in the chain, so they cover only the
        // area inside the 18dp sides and 14dp top. Null interaction source and indication give the
        // tap no ripple.
        Box(
            modifier = Modifier
                .fillMaxWidthUpTo(1f, 375.dp)
                .fillMaxWidth()
                .height(56.dp)
                .padding(
                    start = 18.dp,
                    end = 18.dp,
                    top = 14.dp
                )
                .clickable(
                    interactionSource = null,
                    indication = null,
                    enabled = hasDiscount,
                    role = Role.Button
                ) { getDiscount()?.let(onPay) }
                .shadow(
                    9.dp,
                    0.dp,
                    6.dp,
                    Color(0x361B44FF),
                    Brush.horizontalGradient(
                        listOf(
                            Color(0xFF442CFF),
                            Color(0xFF3EB2FF)
                        )
                    ),
                    CircleShape
                ),
            contentAlignment = Alignment.Center
        ) {

            Column(
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                Text(
                    text = discount_.value.payButtonText(),
                    color = Color.White,
                    fontSize = 16.sp,
                    fontWeight = FontWeight.Medium,
                )
                // The subtitle line appears only when goods exist and their subtitle is not blank.
                // Otherwise the button holds just its main label.
                discount_.value?.let { discount ->
                    if (discount.payBtnTextSubtitle.isNotBlank()) {
                        Text(
                            text = discount.payBtnTextSubtitle,
                            color = Color.White,
                            fontSize = 8.sp,
                        )
                    }
                }
            }
        }

        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = 6.dp),
            horizontalArrangement = Arrangement.SpaceAround,
            verticalAlignment = Alignment.Top
        ) {
            // Each id becomes one TextButton, in list order. Duplicate ids give duplicate buttons,
            // and an empty list leaves the row empty.
            for (resId in buttonLabelResIds) {
                TextButton(
                    onClick = { onLabelClick(resId) },
                    colors = ButtonDefaults.textButtonColors(
                        contentColor = Color(0xFF999999),
                        disabledContentColor = Color(0x80999999)
                    ),
                ) {
                    // Ids outside 1 to 3, such as 0 or 7, all show the renewal agreement label.
                    Text(
                        text = stringResource(labelStringRes(resId)),
                        fontSize = 10.sp,
                        lineHeight = 10.sp
                    )
                }
            }
        }
        // Caller content sits between the label row and the footnote. When it is null, nothing is
        // placed there.
        content?.invoke()
        Text(
            text = stringResource(stringRes),
            modifier = Modifier.padding(horizontal = 18.dp),
            color = Color(0xFF999999),
            fontSize = 8.sp,
            lineHeight = 8.sp,
            textAlign = TextAlign.Center
        )
    }
}


@Preview(apiLevel = 35, locale = "zh-rTW", showBackground = true, showSystemUi = false)
@Composable
fun PreviewDiscountPay() {
    // The preview builds the paywall directly from the current context and passes its trialPlan as
    // the starting goods. Its fetch method is passed as the refresher.
    val viewModel = TrialOfferPaywall(LocalContext.current)
    val discount = viewModel.trialPlan
    val stringRes = viewModel.titleRes()
    DiscountPay(
        modifier = Modifier,
        discount = discount,
        stringRes = stringRes,
        buttonLabelResIds = viewModel.optionIds(),
        fetchDiscount = remember(viewModel) { viewModel::fetchDiscountGoods }
    )
}

@Composable
@Stable
fun DiscountGoods?.payButtonText(): String {
    // Null goods show the loading string on the button instead of a pay label.
    val res = this?.payBtnTextRes ?: R.string.sub_loading_please
    return stringResource(res)
}

@Composable
@Stable
fun DiscountGoods?.freeTrialDescription() = remember(this) {
    // Remembered per goods value. freeTrialDes appears only when freeTrialDay is above zero, so
    // zero or negative days, or null goods, give empty text.
    if (this != null && this.freeTrialDay > 0) freeTrialDes else ""
}

/**
 * Null goods give an empty description rather than null.
 */
@Composable
@Stable
fun DiscountGoods?.description() = this?.des ?: ""

@Composable
@Stable
fun DiscountGoods?.priceDescription() = this.let { discount ->
    val context = LocalContext.current
    remember(discount) {
        // A non-blank subject wins over the price text. Otherwise, when discountPrice is not below
        // price, no price text is shown. For example, price 30 with discountPrice 30 gives empty
        // text, while price 30 with discountPrice 18 shows the struck original price followed by
        // the discounted one.
        if (discount == null) AnnotatedString("")
        else if (discount.subject.isNotBlank()) {
            buildAnnotatedString {
                append(discount.subject)
                // Here length is the whole built text, so the 18sp medium style covers the entire
                // subject.
                addStyle(SpanStyle(fontSize = 18.sp, fontWeight = FontWeight.Medium), 0, length)
            }
        } else if (discount.discountPrice >= discount.price) AnnotatedString("")
        else buildAnnotatedString {
            val original = context.getString(R.string.discount_original_price, discount.priceStr)
            val discounted = context.getString(R.string.discount_discounted_price, discount.discountPriceStr)
            append(original)
            addStyle(
                SpanStyle(
                    color = Color(0xFF999999),
                    fontSize = 14.sp,
                    textDecoration = TextDecoration.LineThrough
                ), 0, original.length
            )
            append(", ")
            // The start offset is taken after ", " is appended, so the discounted style begins
            // right at the discounted string and leaves the separator unstyled.
            val start = length
            append(discounted)
            addStyle(
                SpanStyle(
                    color = TelsaTecColors.textColor,
                    fontSize = 14.sp,
                ),
                start,
                start + discounted.length
            )
        }
    }
}

/** The label of a term option on the pay page: 1 user agreement, 2 privacy policy, 3 member service, else the renewal agreement. */
@StringRes
private fun labelStringRes(id: Int): Int = when (id) {
    1 -> R.string.setting_user_agreement
    2 -> R.string.setting_privacy_policy
    3 -> R.string.setting_member_service_agreement
    else -> R.string.automatic_renewal_agreement
}
