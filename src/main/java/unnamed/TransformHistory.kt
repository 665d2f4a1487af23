package unnamed

import android.graphics.Matrix
import java.lang.ref.WeakReference
import java.util.WeakHashMap

/**
 * Records the cutout renderer's image transform as undo steps: each finished gesture on the image's
 * border hands the transform it started from to the renderer's pipeline.
 */
class TransformHistory(renderer: CutoutRenderer) {

    private val rendererRef = WeakReference(renderer)

    /** The transform as of the last commit (or as first seen). */
    private val committed = Matrix(renderer.transformProxy.matrix)

    fun commit() {
        val renderer = rendererRef.get() ?: return
        val current = renderer.transformProxy.matrix
        if (current == committed) return
        renderer.submitRequest(TransformStep(Matrix(committed)))
        committed.set(current)
    }

    /** Swaps the renderer's transform with the stored one, so undo and redo each take it back. */
    private inner class TransformStep(private val matrix: Matrix) : CutoutResult(null) {
        override suspend fun load(cutout: CutoutRenderer) {
            val current = Matrix(cutout.transformProxy.matrix)
            cutout.transformProxy.matrix.set(matrix)
            matrix.set(current)
            committed.set(cutout.transformProxy.matrix)
            cutout.notifyImageChanged()
            cutout.invalidate()
        }
    }
}

private val transformHistories = WeakHashMap<CutoutRenderer, TransformHistory>()

/** The renderer's transform history, made on first use. */
fun CutoutRenderer.transformHistory(): TransformHistory =
    synchronized(transformHistories) { transformHistories.getOrPut(this) { TransformHistory(this) } }
