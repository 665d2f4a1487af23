package unnamed

/** Slider position of a stored value through the preset's mapper; the value itself without one. */
fun toPosition(interpolator: FloatMapper?, value: Float): Float = interpolator?.mapPrimary(value) ?: value

/** Stored value of a slider position through the preset's mapper; the position itself without one. */
fun fromPosition(interpolator: FloatMapper?, position: Float): Float = interpolator?.mapSecondary(position) ?: position
