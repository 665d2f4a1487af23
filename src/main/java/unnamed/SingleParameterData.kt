/*
 * Holds one beauty intensity level for an effect type, taking its default from BeautyEffectMapper
 * for that type. Binding applies the level to a filter, and unbinding restores the default. The
 * parcel holds the type and then the level, and reading it recomputes the default.
 */
package unnamed

import android.os.Parcel

open class SingleParameterData(private var type: Int = -1) : BeautifyFilterAdapter() {

    private var defaultLevel: Float = BeautyEffectMapper.INSTANCE.defaultIntensity(type)

    private var level: Float = defaultLevel

    fun getDefaultLevel(): Float {
        return defaultLevel
    }

    fun getLevel(): Float {
        return level
    }

    fun resetLevel() {
        level = defaultLevel
    }

    fun setLevel(level: Float) {
        this.level = level
    }

    fun getType(): Int {
        return type
    }

    /**
     * The floats are compared exactly, so any level other than the default counts as a change.
     */
    override fun hasChange(): Boolean {
        return level != defaultLevel
    }

    override fun onBindFilter(filter: FaceBeautyFilter2) {
        super.onBindFilter(filter)
        BeautyEffectMapper.INSTANCE.applyParam(filter, type, level)
    }

    override fun onUnBindFilter(filter: FaceBeautyFilter2) {
        super.onUnBindFilter(filter)
        BeautyEffectMapper.INSTANCE.applyParam(filter, type, defaultLevel)
    }

    override fun toString(): String {
        return "SingleParameterData(defaultLevel=$defaultLevel, type=$type, level=$level)"
    }

    /**
     * Reads in the same order writeToParcel writes. The default is not stored in the parcel and is
     * recomputed from the type instead.
     */
    override suspend fun readFromParcel(parcel: Parcel) {
        type = parcel.readInt()
        level = parcel.readFloat()
        defaultLevel = BeautyEffectMapper.INSTANCE.defaultIntensity(type)

    }

    override suspend fun writeToParcel(parcel: Parcel) {
        parcel.writeInt(type)
        parcel.writeFloat(level)
    }
}
