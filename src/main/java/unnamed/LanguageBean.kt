/*
 * Wraps a map from language codes to text and returns the entry for the current language. The
 * companion's language starts from the default Locale and is replaced by
 * loadLanguageFromResources; typeToken lets Gson read the map.
 */
package unnamed

import android.content.Context
import androidx.compose.runtime.Stable
import com.ralbenex.codeutils.AppUtils
import com.ralbenex.database.R
import com.google.gson.reflect.TypeToken
import java.util.Locale
import kotlin.jvm.JvmInline

@JvmInline
value class LanguageBean(val languageMap: Map<String, String>) {

    override fun toString(): String {
        return "LanguageBean(languageMap=$languageMap)"
    }

    companion object {

        /**
         * Overwrites the shared language read by every LanguageBean, so getResult only uses the
         * resource value after this call.
         */
        fun loadLanguageFromResources(context: Context = AppUtils.getApplication()) {

            val value = StringResolver2.getString(context, R.string.local_language_code)

            Companion.language = value

        }

        var language: String = Locale.getDefault().language
            private set

        /**
         * Parameterized so Gson keeps the String key and value types that Map::class.java alone
         * would lose.
         */
        val typeToken: TypeToken<Map<String, String>> =
            TypeToken.getParameterized(Map::class.java, String::class.java, String::class.java)
                as TypeToken<Map<String, String>>
    }

    @Stable
    fun get(key: String): String? = languageMap[key]

    // Falls back to English when the current language has no entry
    @Stable
    fun getResult(): String? {

        val get = get(language)

        if (get == null) return get("en")

        return get
    }

}
