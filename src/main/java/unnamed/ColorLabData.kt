package unnamed

data class ColorLabData(
    /** Lightness */
    val lightness: Int,
    /** Green to red */
    val greenRed: Int,
    /** Blue to yellow */
    val blueYellow: Int
) {

    /** * 写入lab信息到Map
     * @param label 属性名称
     * @param map 要写入的Map */
    fun putLabValues(label: String, map: LinkedHashMap<String, Any>) {
        // L is divided by 100. A and B are shifted by 128 and divided by 255, so -128 maps to 0.0
        // and 127 maps to 1.0.
        map["${label}_L"] = lightness / 100.0
        map["${label}_A"] = (greenRed + 128) / 255.0
        map["${label}_B"] = (blueYellow + 128) / 255.0
    }

    override fun toString(): String =
        "FUColorLABData(Col_L=$lightness, Col_A=$greenRed, Col_B=$blueYellow)"
}
