/*
 * Holds the texts for a free-trial retention offer as one value for Compose, built by createRetain
 * from string resources. freeDay fills the tag line and, with currency, the description line,
 * while checkBoxText and agreements pass through unchanged.
 */
package com.ralbenex.billingcommon.retain

import android.content.Context
import androidx.compose.runtime.Stable
import androidx.compose.ui.text.AnnotatedString
import com.ralbenex.billingcommon.R
import unnamed.ClickText
import unnamed.toAnnotatedString

@Stable
data class RetainContent(
    val content: String,
    val payButtonText: AnnotatedString,
    val payDescribe: AnnotatedString,
    val agreements: List<ClickText>,
    val checkBoxText: AnnotatedString? = null,
    val toastNoAgreement: () -> Unit = {},
) {
    companion object {
        fun createRetain(
            context: Context, freeDay: Int,
            currency: String, payButtonText: String,
            agreements: List<ClickText>,
            checkBoxText: AnnotatedString? = null
        ): RetainContent {
            return RetainContent(
                content = context.getString(R.string.br_free_tag, freeDay),
                payButtonText = payButtonText.toAnnotatedString(),
                payDescribe = context.getString(R.string.br_desc, freeDay, currency)
                    .toAnnotatedString(),
                agreements = agreements, checkBoxText = checkBoxText
            )
        }

        fun createEmpty() = RetainContent("", AnnotatedString(""), AnnotatedString(""), emptyList())
    }
}
