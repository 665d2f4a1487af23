/*
 * Holds one text in up to six languages and returns the one for the app's cached language, or
 * another present language when that one is missing.
 */
package com.ralbenex.commont.utils.disposition

import androidx.annotation.Keep
import androidx.compose.runtime.internal.StabilityInferred
import unnamed.AppFeatures

@Keep
@StabilityInferred(parameters = 1)
data class QuestionnaireLanguageBean(
    val en: String? = null,
    val zh: String? = null,
    val ar: String? = null,
    val it: String? = null,
    val ja: String? = null,
    val ru: String? = null,
){
    fun getSource(): String? {
        // If several checks are true, the earlier branch wins; an unmatched language uses en.
        var context = when {
            AppFeatures.isChineseCached() -> zh
            AppFeatures.isEnglishCached() -> en
            AppFeatures.isItalianCached() -> it
            AppFeatures.isJapaneseCached() -> ja
            AppFeatures.isRussianCached() -> ru
            AppFeatures.isArabicCached() -> ar
            else -> en
        }

        // No text for the current language: fall back to the first one present
        if (context == null){
            // Tries en, zh, ru, ja, ar, then it; the result is null only if all six are null.
            context = en?: zh?: ru?: ja?: ar?: it
        }

        return context
    }
}
