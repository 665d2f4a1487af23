package unnamed

/**
 * A filter of an adjustment chain that takes values by filter type: the chain hands each value to
 * the first filter that supports its type.
 */
interface FilterControl {

    /** True when the filter is off its neutral values. */
    fun isChanged(): Boolean

    fun supportsFilterType(type: Int): Boolean

    /** Sets the value for a supported type; false, and nothing changes, for any other type. */
    fun setParameter(type: Int, value: Float): Boolean

    /** Puts the filter back to its neutral values. */
    fun reset()

    /** A filter at its neutral values changes nothing, so the chain may skip drawing it. */
    fun shouldSkipRender(): Boolean = !isChanged()
}
