package unnamed

/** The lip look a lipstick draws; LipStyleFactory picks each style's shader and parameters. */
enum class LipStyle {
    CLASSIC,
    VELVET,
    LIP_LINER,
    PLUMP,
    GRADIENT,
    GLOSSY,
}
