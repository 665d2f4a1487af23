package unnamed

import com.tencent.mmkv.MMKV

/** Face-filter helpers shared by the filter panels. */
object FilterEffectUtils {
    /** Remembers the slider value last committed for [filter] (0..100), keyed by the filter's name. */
    fun saveFilterLevel(filter: Filter, level: Float) {
        MMKV.defaultMMKV().encode("filter_level_${filter.name}", level)
    }
}
