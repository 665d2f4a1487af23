package com.telsatec.video.widget.edit.controller.filter

/**
 * The strength of the video filters whose FFmpeg template takes a value (the "%s" in
 * FilterAdapter.getFilterTemplate), by position in R.array.video_filter_name: the range the
 * strength bar spans and the value a filter starts at.
 */
object FilterUtils {
    private class Strength(val min: Float, val max: Float, val default: Float)

    private val strengths = mapOf(
        1 to Strength(0f, 2f, 1f), // eq=contrast, 1 leaves the contrast as it is
        2 to Strength(-1f, 1f, 0f), // eq=brightness, 0 leaves the brightness as it is
        3 to Strength(0f, 3f, 1f), // eq=saturation, 1 leaves the saturation as it is
        8 to Strength(2f, 10f, 5f), // vignette=PI/x, the larger x the narrower the dark edge
    )

    fun hasStrength(position: Int): Boolean = strengths.containsKey(position)

    /** Whether the filter at [position] has a value to put into its template. */
    fun isAdjustable(position: Int): Boolean = hasStrength(position)

    fun getMinStrength(position: Int): Float = strengths[position]?.min ?: 0f

    fun getMaxStrength(position: Int): Float = strengths[position]?.max ?: 0f

    fun getStrength(position: Int): Float = strengths[position]?.default ?: 0f
}
