/*
 * Holds the settings for a questionnaire prompt, namely an id, a show flag and per-language texts,
 * and checks whether the prompt is complete enough to show.
 */
package com.ralbenex.commont.utils.disposition

import androidx.annotation.Keep
import androidx.compose.runtime.internal.StabilityInferred
import unnamed.QuestionnaireUtils

@Keep
@StabilityInferred(parameters = 0)
data class QuestionnaireBean(
    var id: String = "",
    var isShow: Boolean = false,
    var title: QuestionnaireLanguageBean? = null,
    var content: QuestionnaireLanguageBean? = null,
    var infoOneTitle: QuestionnaireLanguageBean? = null,
    var infoOneContent: QuestionnaireLanguageBean? = null,
    var infoTwoTitle: QuestionnaireLanguageBean? = null,
    var infoTwoContent: QuestionnaireLanguageBean? = null,
    var ok: QuestionnaireLanguageBean? = null,
    var url: QuestionnaireLanguageBean? = null,
) {
    /**
     * True only if isShow is set and content, ok and url are all non-empty; title and the info
     * fields are not required.
     */
    fun validate() =
        isShow &&
            !QuestionnaireUtils.isEmpty(content) &&
            !QuestionnaireUtils.isEmpty(ok) &&
            !QuestionnaireUtils.isEmpty(url)
}
