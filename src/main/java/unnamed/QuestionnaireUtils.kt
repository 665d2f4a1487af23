package unnamed

import com.ralbenex.commont.utils.disposition.QuestionnaireLanguageBean

object QuestionnaireUtils {
    /** No text to show: no bean, or no language of it holds any. */
    fun isEmpty(bean: QuestionnaireLanguageBean?): Boolean = bean?.getSource().isNullOrEmpty()
}
