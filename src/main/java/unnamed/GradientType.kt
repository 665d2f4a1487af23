/*
 * Maps stored integer codes to gradient kinds.
 */
package unnamed

enum class GradientType(val value: Int) {
    LINEAR(0),    // 线性渐变
    RADIAL(1),    // 径向渐变
    SWEEP(2);     // 扫描渐变

    companion object {
        /**
         * Unknown codes, such as 7, yield LINEAR.
         */
        @JvmStatic
        fun fromValue(value: Int): GradientType =
            values().find { it.value == value } ?: LINEAR
    }
}
