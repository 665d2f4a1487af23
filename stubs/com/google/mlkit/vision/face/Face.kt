// Stand-in for ML Kit's com.google.mlkit.vision.face.Face (not served by any registry).
// A detected face: its landmarks and head rotation.
package com.google.mlkit.vision.face

class Face(
    val headEulerAngleY: Float,
    private val landmarks: List<FaceLandmark>
) {
    fun getLandmark(landmarkType: Int): FaceLandmark? = landmarks.firstOrNull { it.landmarkType == landmarkType }
}
