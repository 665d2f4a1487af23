/*
 * Holds one filter parameter's real range, empty and default values, and a display range, 0 to 100
 * unless given, for its default converter.
 */
package unnamed

data class FilterParameterInfo(
    val paramId: Int,
    val realMinValue: Float,
    val realMaxValue: Float,
    val realEmptyValue: Float,
    val realDefaultValue: Float,
    val displayMinValue: Float = 0f,
    val displayMaxValue: Float = 100f,
    val filterValueConverter: FloatEvaluator = FloatRemap(
        realMinValue,
        realMaxValue,
        displayMinValue,
        displayMaxValue
    ),
)
