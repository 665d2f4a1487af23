/*
 * Wraps a Compose ViewConfiguration as an immutable value holding all eight of its properties, so
 * callers can change selected gesture thresholds and keep the rest. The secondary constructor
 * copies every property from an existing configuration. Factory.create takes the same source plus
 * optional overrides, each defaulting to the source's value, and passes them to the primary
 * constructor. As a data class, instances compare equal and copy by these eight values.
 */
package com.ralbenex.bodybeautify.controller.thinbody.component

import androidx.compose.ui.platform.ViewConfiguration
import androidx.compose.ui.unit.DpSize

data class ViewConfigurationData(
    override val doubleTapMinTimeMillis: Long,
    override val doubleTapTimeoutMillis: Long,
    override val longPressTimeoutMillis: Long,
    override val touchSlop: Float,
    override val handwritingSlop: Float,
    override val minimumTouchTargetSize: DpSize,
    override val maximumFlingVelocity: Float,
    override val handwritingGestureLineMargin: Float,
) : ViewConfiguration {

    /**
     * Each property is read once here and stored, so later changes to the source configuration do
     * not reach this instance.
     */
    constructor(configuration: ViewConfiguration) : this(
        configuration.doubleTapMinTimeMillis,
        configuration.doubleTapTimeoutMillis,
        configuration.longPressTimeoutMillis,
        configuration.touchSlop,
        configuration.handwritingSlop,
        configuration.minimumTouchTargetSize,
        configuration.maximumFlingVelocity,
        configuration.handwritingGestureLineMargin
    )

    companion object Factory {
        // For example, create(config, touchSlop = config.touchSlop * 2) doubles the slop and keeps
        // the other seven values from config.
        fun create(
            configuration: ViewConfiguration,
            doubleTapMinTimeMillis: Long = configuration.doubleTapMinTimeMillis,
            doubleTapTimeoutMillis: Long = configuration.doubleTapTimeoutMillis,
            longPressTimeoutMillis: Long = configuration.longPressTimeoutMillis,
            touchSlop: Float = configuration.touchSlop,
            handwritingSlop: Float = configuration.handwritingSlop,
            minimumTouchTargetSize: DpSize = configuration.minimumTouchTargetSize,
            maximumFlingVelocity: Float = configuration.maximumFlingVelocity,
            handwritingGestureLineMargin: Float = configuration.handwritingGestureLineMargin
        ) = ViewConfigurationData(
            doubleTapMinTimeMillis,
            doubleTapTimeoutMillis,
            longPressTimeoutMillis,
            touchSlop,
            handwritingSlop,
            minimumTouchTargetSize,
            maximumFlingVelocity,
            handwritingGestureLineMargin
        )
    }
}
