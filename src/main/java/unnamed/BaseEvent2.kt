package unnamed

/**
 * Every bridge call passes startTime, so this fixed value identifies the prop for its whole
 * lifetime.
 */
abstract class BaseEvent2(val parent: BundleInfo) {
    /** Engine bridge, resolved on first use. */
    val bridge: PropController by lazy { AppContainer.getInstance().getPropController() }

    /** Creation time, passed to the bridge as this prop's handle. */
    val startTime: Long = System.nanoTime()

    /** Enable flag, default is true */
    var enabled: Boolean = true
        /**
         * Enables or disables this prop; the bridge is only told about actual changes.
         */
        set(value) {
            // Writing the current value again returns here without a bridge call.
            if (value == field) return
            field = value
            bridge.setPropEnabled(startTime, field)
        }

    /** Flip value, default is 0.0 */
    var flipValue: Double = 0.0
        /**
         * Set flip_action parameter
         */
        set(value) {
            // Unlike enabled, every write reaches the bridge, even when the value is unchanged.
            field = value
            setNativeProperty("flip_action", value)
        }

    /** Create EffectContext snapshot */
    fun snapshot(): EffectContext = EffectContext(
        parent,
        extras(),
        enabled,
        typeMap(),
        startTime
    )

    /** Subclass provides extras for snapshot */
    open fun extras(): LinkedHashMap<String, Any> = LinkedHashMap()

    /**
     * Map property type to int type
     *
     * @return map holding the int type under "propType"
     */
    open fun typeMap(): LinkedHashMap<String, Any> {
        // The first matching branch wins, so the order matters if a class passes more than one
        // check. Any unlisted type gets 0, the same code as BackgroundBlurProp.
        val propertyType = when (this) {
            is BackgroundBlurProp -> 0
            is CameraFollowParams -> 1
            is FollowPointsProp -> 2
            is KeyFrameProp -> 4
            is DelegatingBase -> 3
            is TransformerProp -> 5
            is RuntimePropertyProp -> 6
            is HotAreaProp -> 7
            is LayerWrapper -> 8
            is ScratchCurveProp -> 9
            is VolumeFadeProp -> 10
            else -> 0
        }

        // This base version builds a new map on each call, so callers may change it freely.
        return LinkedHashMap<String, Any>().apply { put("propType", propertyType) }
    }

    /**
     * Write bytes to bridge
     *
     * @param what Resource identifier
     * @param buffer Content buffer
     * @param start4sign Start offset
     * @param lengthRaw Length
     *
     */
    fun writeBytes(what: String, buffer: ByteArray, start4sign: Int, lengthRaw: Int) {
        bridge.setBytesParam(startTime, what, buffer, start4sign, lengthRaw)
    }

    /**
     * Pass a resource identifier to the bridge
     *
     * @param what Resource identifier
     */
    fun writeString(what: String) {
        // This calls resetParam on the bridge, with what as the key.
        bridge.resetParam(startTime, what)
    }

    /**
     * Read double property from bridge
     *
     * @param str Resource identifier
     */
    fun readDouble(str: String): Double = bridge.getDoubleParam(startTime, str)

    /**
     * Read double array property from bridge
     *
     * @param what Resource identifier
     * @return DoubleArray
     */
    fun readDoubleArray(what: String): DoubleArray? = bridge.getDoubleArrayParam(startTime, what)

    /**
     * Read float array property from bridge
     *
     * @param str Resource identifier
     */
    fun readFloatArray(str: String): FloatArray? = bridge.getFloatArrayParam(startTime, str)

    /**
     * Read string property from bridge
     *
     * @param str Resource identifier
     */
    fun readString(str: String): String? = bridge.getStringParam(startTime, str)

    /**
     * Set property
     *
     * @param str Resource identifier
     * @param obj Property value
     */
    fun setProperty(str: String, obj: Any) {
        setNativeProperty(str, obj)
    }

    /**
     * Set native property to bridge
     *
     * @param str Resource identifier
     * @param obj Property value
     */
    fun setNativeProperty(str: String, obj: Any) {
        bridge.setPropParam(startTime, str, obj)
    }

    /**
     * Set native attribute to bridge
     *
     * @param str Resource identifier
     * @param obj Property value
     */
    fun setNativeAttribute(str: String, obj: Any) {
        // This goes through the bridge's queue setter, while setNativeProperty calls setPropParam.
        bridge.queueSetPropParam(startTime, str, obj)
    }

}
