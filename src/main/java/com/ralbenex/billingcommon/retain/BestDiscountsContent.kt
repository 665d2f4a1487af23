/*
 * Packs the texts of a best-discounts offer into one immutable value for Compose.
 * createBestDiscounts turns caller-formatted prices, a percentage and button text into
 * AnnotatedStrings, and takes the two fixed lines from string resources. createEmpty gives a blank
 * placeholder with the same shape.
 */
package com.ralbenex.billingcommon.retain

import android.content.Context
import androidx.compose.runtime.Stable
import androidx.compose.ui.text.AnnotatedString
import com.ralbenex.billingcommon.R
import unnamed.ClickText
import unnamed.toAnnotatedString

@Stable
data class BestDiscountsContent(
    val content: AnnotatedString,
    val discountsPercentage: AnnotatedString,
    val discountsPrice: AnnotatedString,
    val originalPrice: AnnotatedString,
    val payButtonText: AnnotatedString,
    val payDescribe: AnnotatedString,
    val agreements: List<ClickText>,
    val checkBoxText: AnnotatedString? = null,
    val toastNoAgreement: () -> Unit = {},
) {
    companion object {
        fun createBestDiscounts(
            context: Context,
            discountsPrice: String,
            originalPrice: String,
            percentage: Int,
            payButtonText: String,
            agreements: List<ClickText>,
        ): BestDiscountsContent {
            return BestDiscountsContent(
                content = context.getString(R.string.br_best_discounts_content).toAnnotatedString(),
                discountsPercentage = context.getString(R.string.br_off_1, percentage)
                    .toAnnotatedString(),
                discountsPrice = discountsPrice.toAnnotatedString(),
                originalPrice = originalPrice.toAnnotatedString(),
                payButtonText = payButtonText.toAnnotatedString(),
                payDescribe = context.getString(R.string.br_best_discounts_desc)
                    .toAnnotatedString(),
                agreements = agreements
            )
        }

        /**
         * All text fields are blank and there are no agreements; checkBoxText stays null and the
         * toast is a no-op.
         */
        fun createEmpty() = BestDiscountsContent(
            AnnotatedString(""),
            AnnotatedString(""),
            AnnotatedString(""),
            AnnotatedString(""),
            AnnotatedString(""),
            AnnotatedString(""),
            agreements = emptyList()
        )
    }
}
