package unnamed

import com.ralbenex.commont.utils.disposition.QuestionnaireLanguageBean

object QuestionnaireUtils {
    /** No text to show: no bean, or no language of it holds any. */
    fun isEmpty(bean: QuestionnaireLanguageBean?): Boolean = bean?.getSource().isNullOrEmpty()

    /**
     * One line of the questionnaire's info: title and content joined language by language as
     * "title: content". Where one side has no text for a language, the other side's text stands
     * alone.
     */
    fun combine(title: QuestionnaireLanguageBean?, content: QuestionnaireLanguageBean?): QuestionnaireLanguageBean? {
        if (title == null) return content
        if (content == null) return title
        fun join(a: String?, b: String?) = if (a.isNullOrEmpty()) b else if (b.isNullOrEmpty()) a else "$a: $b"
        return QuestionnaireLanguageBean(
            en = join(title.en, content.en),
            zh = join(title.zh, content.zh),
            ar = join(title.ar, content.ar),
            it = join(title.it, content.it),
            ja = join(title.ja, content.ja),
            ru = join(title.ru, content.ru),
        )
    }
}
