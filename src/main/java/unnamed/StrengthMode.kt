package unnamed

/**
 * How a face-warp strength is scaled: UNIPOLAR runs 0..100, BIPOLAR -100..100 around a neutral 0.
 * Metadata names the mode by constant name.
 */
enum class StrengthMode {
    UNIPOLAR,
    BIPOLAR
}
