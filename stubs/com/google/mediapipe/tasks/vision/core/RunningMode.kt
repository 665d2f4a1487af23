// Stand-in for MediaPipe's com.google.mediapipe.tasks.vision.core.RunningMode (tasks-vision is not
// served here).
package com.google.mediapipe.tasks.vision.core

enum class RunningMode { IMAGE, VIDEO, LIVE_STREAM }
