package unnamed

import androidx.annotation.FloatRange

/**
 * One FaceBeautyParams field with its FaceBeautyState counterpart: how to read and write both,
 * its neutral value and its effect type (-1 = not addressable by type).
 */
abstract class EffectSpec<T> {
    abstract val paramGetter: (FaceBeautyParams) -> T
    abstract val paramSetter: (FaceBeautyParams, T) -> Unit
    abstract val targetGetter: (FaceBeautyState) -> T
    abstract val targetSetter: (FaceBeautyState, T) -> Unit
    abstract val neutralValue: T
    abstract val type: Int

    /** The field of [p] as a 0..1 fraction. */
    @FloatRange(from = 0.0, to = 1.0)
    abstract fun evaluate(p: FaceBeautyParams): Float

    /** Writes the value for [fraction]; true when the field changed. */
    abstract fun applyFraction(p: FaceBeautyParams, @FloatRange(from = 0.0, to = 1.0) fraction: Float): Boolean

    /** Writes [value] into [p]; true when the field changed. */
    fun applyValue(p: FaceBeautyParams, value: T): Boolean {
        if (paramGetter(p) == value) return false
        paramSetter(p, value)
        return true
    }

    /** Puts the field of [p] back to the neutral value. */
    fun applyValue(p: FaceBeautyParams): Boolean = applyValue(p, neutralValue)

    fun isDefault(p: FaceBeautyParams): Boolean = paramGetter(p) == neutralValue

    fun differsFrom(p: FaceBeautyParams, other: FaceBeautyParams): Boolean = paramGetter(p) != paramGetter(other)

    /** Copies the field of [source] into [target]; true when [target] changed. */
    fun mergeInto(source: FaceBeautyParams, target: FaceBeautyParams): Boolean = applyValue(target, paramGetter(source))

    /** Pushes the field of [p] into [state]; true when the state changed. */
    fun applyTo(p: FaceBeautyParams, state: FaceBeautyState): Boolean {
        val value = paramGetter(p)
        if (targetGetter(state) == value) return false
        targetSetter(state, value)
        return true
    }
}
