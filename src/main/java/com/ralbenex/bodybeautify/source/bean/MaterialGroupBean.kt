/*
 * Holds material sets keyed by name, plus a list of title entries. It resolves a key's display
 * title in the cached app language.
 */
package com.ralbenex.bodybeautify.source.bean

import androidx.annotation.Keep
import unnamed.AppFeatures

@Keep
data class MaterialGroupBean @JvmOverloads constructor(
    var create: String? = null,
    var material: Map<String, MaterialBean?>? = null,
    var titles: List<TitleBean>? = null,
    var modify: String? = null
) {


    fun getTitleName(key: String?): String? {
        if (key == null) return null
        // The first title with a matching key wins. If there are no titles or no match, the result
        // is null.
        val bean = titles?.firstOrNull { it.key == key } ?: return null
        // Languages are checked in the order Chinese, English, Russian, Arabic, Italian, Japanese,
        // and the first cached match picks the field. Any other language falls back to English.
        return when {
            AppFeatures.isChineseCached() -> {
                bean.ch
            }

            AppFeatures.isEnglishCached() -> {
                bean.en
            }

            AppFeatures.isRussianCached() -> {
                bean.ru
            }

            AppFeatures.isArabicCached() -> {
                bean.ar
            }

            AppFeatures.isItalianCached() -> {
                bean.it
            }

            AppFeatures.isJapaneseCached() -> {
                bean.ja
            }

            else -> {
                bean.en
            }
        }
    }


    /**
     * Same lookup as getTitleName, but it returns the Chinese title whatever the app language.
     */
    fun getTitleNameCh(key: String?): String? {
        if (key == null) return null
        val bean = titles?.firstOrNull { it.key == key } ?: return null
        return bean.ch
    }

}
