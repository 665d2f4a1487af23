// Stand-in for ML Kit's com.google.mlkit.vision.face.FaceDetector (not served by any registry).
// No face model runs here: every image completes with no faces found.
package com.google.mlkit.vision.face

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.mlkit.vision.common.InputImage
import java.io.Closeable

class FaceDetector internal constructor(val options: FaceDetectorOptions) : Closeable {
    @Volatile
    private var closed = false

    fun process(image: InputImage): Task<List<Face>> {
        if (closed) return Tasks.forException(IllegalStateException("FaceDetector is closed"))
        return Tasks.forResult(emptyList())
    }

    override fun close() {
        closed = true
    }
}
