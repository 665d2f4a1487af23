// Stand-in for ML Kit's com.google.mlkit.vision.face.FaceDetection (not served by any registry).
package com.google.mlkit.vision.face

object FaceDetection {
    @JvmStatic
    fun getClient(options: FaceDetectorOptions): FaceDetector = FaceDetector(options)
}
