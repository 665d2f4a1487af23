/*
 * Applies a chosen aspect ratio in three places in turn: the state object, the camera view and the
 * shared settings singleton, all with the same Rational.
 */
package com.ralbenex.beautycamera.ui

import android.util.Rational
import com.ralbenex.beautycamera.widget.beauty.cameraX.BeautyCameraXView
import unnamed.BeautyCameraSettings
import unnamed.CameraUiState

internal class AspectRatioHandler(
    private val state: CameraUiState,
    private val cameraView: BeautyCameraXView,
) : (Rational) -> Unit {
    override fun invoke(rational: Rational) {
        state.updateAspectRatio(rational)
        cameraView.setAspectRatio(rational)
        BeautyCameraSettings.INSTANCE.setRatio(rational)
    }
}
