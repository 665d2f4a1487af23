package unnamed

/**
 * Function object that forwards each key and value to the receiver's setEffectIntensityFloat.
 */
class NormalizedValueSetter(private val receiver: FaceBeautyParams) : (Int, Float) -> Unit {
    override fun invoke(key: Int, value: Float) {
        receiver.setEffectIntensityFloat(key, value)
    }
}
