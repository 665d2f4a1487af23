package unnamed

import android.opengl.GLSurfaceView

/**
 * The GL surface a [StreamListener] draws on, handed to it in onMessage: invalidate asks the
 * surface for one more frame, which calls onStart on the GL thread.
 */
class RenderSession(private val surfaceView: GLSurfaceView) {

    fun invalidate() = surfaceView.requestRender()

    fun requestRender() = invalidate()
}
