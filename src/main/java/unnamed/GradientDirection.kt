/*
 * Eight gradient directions in 45-degree steps; fromDegrees needs an exact match, so any other
 * angle, such as 30 or 360, yields LEFT_RIGHT.
 */
package unnamed

/**
 * Тип гарадиента
 */
enum class GradientDirection(val degrees: Int) {
    LEFT_RIGHT(0),
    BL_TR(45),
    BOTTOM_TOP(90),
    BR_TL(135),
    RIGHT_LEFT(180),
    TR_BL(225),
    TOP_BOTTOM(270),
    TL_BR(315);

    companion object {
        @JvmStatic
        fun fromDegrees(degrees: Int): GradientDirection {
            return values().find { it.degrees == degrees } ?: LEFT_RIGHT
        }
    }
}
