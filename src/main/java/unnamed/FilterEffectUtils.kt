package unnamed

import com.tencent.mmkv.MMKV

/** Face-filter helpers shared by the filter panels. */
object FilterEffectUtils {
    /** Remembers the slider value last committed for [filter] (0..100), keyed by the filter's name. */
    fun saveFilterLevel(filter: Filter, level: Float) {
        MMKV.defaultMMKV().encode("filter_level_${filter.name}", level)
    }

    /** The slider value last committed for [filter], or [default] (the panels' 70) when none was. */
    fun getFilterLevel(filter: Filter, default: Float = 70f): Float =
        MMKV.defaultMMKV().decodeFloat("filter_level_${filter.name}", default)

    /** Commits [level] (0..100) as [filter]'s value. */
    fun syncFilter(filter: Filter, level: Int) {
        saveFilterLevel(filter, level.toFloat())
    }
}
