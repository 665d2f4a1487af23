// Stand-in for MediaPipe's com.google.mediapipe.tasks.components.containers.NormalizedLandmark and
// Connection (tasks-vision is not served here): a landmark's normalised coordinates and a pair of
// landmark indices.
package com.google.mediapipe.tasks.components.containers

class NormalizedLandmark(private val x: Float, private val y: Float, private val z: Float) {
    fun x(): Float = x
    fun y(): Float = y
    fun z(): Float = z
}

class Connection(private val start: Int, private val end: Int) {
    fun start(): Int = start
    fun end(): Int = end
}
