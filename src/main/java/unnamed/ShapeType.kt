/*
 * Shape kinds keyed by an int code; fromValue maps an unknown code, e.g. 7, to RECTANGLE.
 */
package unnamed

enum class ShapeType(val value: Int) {
    RECTANGLE(0),  // 矩形
    OVAL(1),       // 椭圆
    LINE(2),       // 直线
    RING(3);       // 圆环

    companion object {
        @JvmStatic
        fun fromValue(value: Int): ShapeType {
            return ShapeType.values().find { it.value == value } ?: RECTANGLE
        }
    }
}
