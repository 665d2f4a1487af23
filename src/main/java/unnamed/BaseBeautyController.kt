package unnamed

/**
 * A beauty panel's data source: the item lists of each group, each key's range, the filter, and
 * the parameter values read and written by key.
 */
abstract class BaseBeautyController {
    abstract fun getBeautyValues(): HashMap<String, ModelAttributes>

    abstract fun getFaceBeautyList(): ArrayList<BeautyItem>

    abstract fun getSkinBeautyList(): ArrayList<BeautyItem>

    abstract fun getEyeBeautyList(): ArrayList<BeautyItem>

    abstract fun getEyebrowBeautyList(): ArrayList<BeautyItem>

    abstract fun getNoseBeautyList(): ArrayList<BeautyItem>

    abstract fun getMouthBeautyList(): ArrayList<BeautyItem>

    abstract fun setEnabled(enabled: Boolean)

    abstract fun applyFilter(name: String, intensity: Double, level: Int)

    abstract fun getFilterName(): String

    abstract fun setFilterName(name: String)

    abstract fun setFilterIntensity(intensity: Double)

    abstract fun getParamValue(name: String): Double

    abstract fun setParamValue(name: String, value: Double)

    abstract fun getValueMap(): HashMap<String, Double>

    abstract fun setValueMap(map: HashMap<String, Double>)
}
