/*
 * Turns the face effect off and re-enables metering, the reverse of CaptureStartAction; it does
 * nothing while the lock is on or the effect is already off.
 */
package com.ralbenex.beautycamera.ui

import com.ralbenex.beautycamera.widget.beauty.cameraX.BeautyCameraXView
import unnamed.BeautyCameraSettings
import unnamed.CameraUiState
import unnamed.Haptics

internal class CaptureRestartAction(
    private val state: CameraUiState,
    private val cameraView: BeautyCameraXView,
) : () -> Unit {
    override fun invoke() {
        if (state.isLockEnabled()) return
        if (!cameraView.isFaceUnityEnabled()) return
        cameraView.setFaceUnityEnabled(false)
        Haptics.pause(100)
        BeautyCameraSettings.INSTANCE.compareOriginal()
        state.setMeteringEnabled(true)
    }
}
