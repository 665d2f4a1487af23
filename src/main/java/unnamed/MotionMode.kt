package unnamed

/**
 * Whether the app animates fully or reduces motion, as the system's animation scale asks. Written from
 * its callers (`ControllerFactory2`, `SystemMotionPolicy`).
 */
enum class MotionMode {
    STANDARD_MOTION,
    REDUCED_MOTION,
}
