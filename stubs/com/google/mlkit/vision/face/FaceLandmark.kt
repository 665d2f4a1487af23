// Stand-in for ML Kit's com.google.mlkit.vision.face.FaceLandmark (not served by any registry).
package com.google.mlkit.vision.face

import android.graphics.PointF

class FaceLandmark(val landmarkType: Int, val position: PointF) {
    companion object {
        const val LEFT_EYE = 4
        const val RIGHT_EYE = 10
    }
}
