package unnamed

/**
 * Sealed spacing value; fixed and flex variants each add a weight.
 */
sealed class Spacing(val value: Float) {
    class FixedSpacing(val weight: Float, value: Float) : Spacing(value)

    class FlexSpacing(val weight: Float, value: Float) : Spacing(value)
}
