package unnamed

import com.ralbenex.database.bean.TutorialItemBean

/**
 * Gson fills fields missing from the JSON with null, whatever their Kotlin type says. An item with
 * a null text, image_url or desc (or a null entry) is dropped by returning null.
 */
object TutorialItemValidator {
    @JvmStatic
    fun validate(bean: TutorialItemBean?): TutorialItemBean? {
        if (bean == null) return null
        val fields: Array<String?> = arrayOf(bean.text, bean.image_url, bean.desc)
        return if (fields.any { it == null }) null else bean
    }
}
