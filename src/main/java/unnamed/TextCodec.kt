package unnamed

import com.google.gson.JsonParseException

/** Reads the per-language names the server sends as a JSON object (language code to text). */
object TextCodec {
    /** The language map in [names]; empty for blank or malformed text. */
    private fun read(names: String?): Map<String, String> {
        if (names.isNullOrBlank()) return emptyMap()
        return try {
            GsonHolder.fromJson<Map<String, String>>(names, LanguageBean.typeToken.type) ?: emptyMap()
        } catch (e: JsonParseException) {
            AppLog.e("TextCodec", names, e)
            emptyMap()
        }
    }

    @JvmStatic
    fun parse(names: String?): LanguageBean = LanguageBean(read(names))

    @JvmStatic
    fun toMap(names: String?): LanguageBean = parse(names)

    /** The text for the current language (English when it has none), or null. */
    @JvmStatic
    fun format(bean: LanguageBean): String? = bean.getResult()
}
