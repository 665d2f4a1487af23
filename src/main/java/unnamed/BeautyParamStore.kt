package unnamed

/**
 * The face beauty parameter store: makes the app's beauty state and puts its values back to their
 * defaults.
 */
object BeautyParamStore {
    /** A state for the device's face beauty bundle, holding the default values. */
    @JvmStatic
    fun defaultState(): FaceBeautyState = FaceBeautyState(BundleInfo(DeviceInfo.current!!))

    /** Puts every beauty value of state back to its default; the filter is left as it is. */
    @JvmStatic
    fun reset(state: FaceBeautyState) {
        FaceBeautyParams().applyTo(state)
    }
}
