package com.ralbenex.fu.entity

import androidx.annotation.StringRes
import com.ralbenex.fu.R
import unnamed.Filter
import unnamed.FilterConstants
import unnamed.FilterGroup

/**
 * The face filters in their groups, in the order the filter lists show them: first the original
 * (no filter), then one group per filter family. A family's filters are the renderer names in
 * [FilterConstants.FilterNames] that start with its key; each has the icon demo_icon_NAME and the
 * text GROUP_N. [Filter.extra] numbers the filters in list order (the original is 0).
 */
object FilterEnum {

    private class Family(@StringRes val name: Int, val group: String, val key: String)

    private val families = listOf(
        Family(R.string.ziran, "ziran", "natural"),
        Family(R.string.zhiganhui, "zhiganhui", "texture_gray"),
        Family(R.string.mitao, "mitao", "peach"),
        Family(R.string.bailiang, "bailiang", "bailiang"),
        Family(R.string.fennen, "fennen", "fennen"),
        Family(R.string.lengsediao, "lengsediao", "lengsediao"),
        Family(R.string.nuansediao, "nuansediao", "nuansediao"),
        Family(R.string.gexing, "gexing", "gexing"),
        Family(R.string.xiaoqingxin, "xiaoqingxin", "xiaoqingxin"),
        Family(R.string.heibai, "heibai", "heibai"),
    )

    private val groups: List<FilterGroup> by lazy { build() }

    @JvmStatic
    fun getFilterGroups(): List<FilterGroup> = groups

    private fun build(): List<FilterGroup> {
        val names = FilterConstants.FilterNames::class.java.fields.mapNotNull { it.get(null) as? String }
        var extra = 0
        val origin = FilterGroup(R.string.origin)
        origin.add(Filter("origin", R.drawable.ic_no_face_filter, R.string.yuantu, extra++).setGroupName(R.string.origin))
        val result = mutableListOf(origin)
        for (family in families) {
            val pattern = Regex("^${family.key}(\\d+)$")
            val group = FilterGroup(family.name)
            names.mapNotNull { name -> pattern.find(name)?.let { name to it.groupValues[1].toInt() } }
                .sortedBy { it.second }
                .forEach { (name, n) ->
                    group.add(
                        Filter(name, resId(R.drawable::class.java, "demo_icon_$name"),
                            resId(R.string::class.java, "${family.group}_$n"), extra++)
                            .setGroupName(family.name)
                    )
                }
            if (group.isNotEmpty()) result.add(group)
        }
        return result
    }

    private fun resId(type: Class<*>, name: String): Int =
        runCatching { type.getField(name).getInt(null) }.getOrDefault(0)
}
