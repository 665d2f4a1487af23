/*
 * Holds an adjustment preset: adjustment values keyed by Int, a list of HSL entries and an
 * optional name. Equality compares the map by entries, the list in order and the name. The hash is
 * written by hand to go with that equality.
 */
package unnamed

import com.ralbenex.newphotofix.controller.adjust.HSLBean

data class AdjustPresetData(
    val colorAdjustments: Map<Int, Float> = emptyMap(),
    val hslData: List<HSLBean> = emptyList(),
    val presetName: String? = null
) {

    override fun equals(other: Any?): Boolean {
        if (other !is AdjustPresetData) return false

        // 比较Map
        if (!areMapsEqual(this.colorAdjustments, other.colorAdjustments)) return false

        // 比较List
        if (this.hslData.size != other.hslData.size) return false
        for (i in hslData.indices) {
            if (hslData[i] != other.hslData[i]) return false
        }

        // 比较String
        return presetName == other.presetName
    }

    /**
     * Maps are equal when their sizes match and every key of map1 maps to the same value in map2;
     * a key missing from map2 reads as null and fails the check.
     */
    fun areMapsEqual(map1: Map<Int, Float>, map2: Map<Int, Float>): Boolean {
        if (map1.size != map2.size) return false
        for ((key, value) in map1) {
            if (map2[key] != value) return false
        }
        return true
    }

    override fun hashCode(): Int {
        var result = 1

        // Entries are summed, so the map's share of the hash does not depend on iteration order;
        // for example {1=0.5f} adds 31 + 0.5f.hashCode().
        var mapHash = 0
        for ((key, value) in colorAdjustments) {
            mapHash += 31 * key + value.hashCode()
        }
        result += mapHash
        // Each HSL entry adds its targetColor and the hashes of its three float fields, in list
        // order.
        for (item in hslData) {
            result = 31 * result + item.targetColor
            result = 31 * result + item.tint.hashCode()
            result = 31 * result + item.saturation.hashCode()
            result = 31 * result + item.brightness.hashCode()
        }

        result = 31 * result + (presetName?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "AdjustBeanChildBean(data=$colorAdjustments, hslData=$hslData, presetName=$presetName)"
    }
}
