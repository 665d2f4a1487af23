// Stand-in for the window system's part of a GLSurfaceView (surface callbacks on a pbuffer).
package shadows

import android.content.Context
import android.graphics.PixelFormat
import android.opengl.GLSurfaceView
import android.util.AttributeSet
import android.view.View
import android.view.ViewTreeObserver
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowGLSurfaceView
import org.robolectric.util.ReflectionHelpers.ClassParameter.from

/**
 * Stand-in for the window system's part of a [GLSurfaceView] (the host has no windows), registered for every
 * Robolectric run in robolectric.properties: Robolectric's own shadow, which this extends, keeps the surface callbacks
 * but never calls them. As a device's window does, this one gives the view a surface while it is attached, shown and
 * laid out: `surfaceCreated`, then `surfaceChanged` (RGBA_8888, the view's size) and again when that size changes,
 * and `surfaceDestroyed` when it is detached or hidden. The surface itself is the GPU stand-in's pbuffer (`EGLImpl`).
 */
@Implements(GLSurfaceView::class)
class ShadowGlSurfaceView : ShadowGLSurfaceView() {
    @RealObject
    private lateinit var view: GLSurfaceView
    private var created = false
    private var size = 0 to 0
    private val layout = ViewTreeObserver.OnGlobalLayoutListener { update() }
    private val preDraw = ViewTreeObserver.OnPreDrawListener { update(); true }

    @Implementation
    override fun __constructor__(context: Context, attrs: AttributeSet?) {
        super.__constructor__(context, attrs)
        // Robolectric's shadow leaves out the view's own start, which puts the view among its holder's callbacks.
        Shadow.invokeConstructor(GLSurfaceView::class.java, view, from(Context::class.java, context), from(AttributeSet::class.java, attrs))
        view.addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
            override fun onViewAttachedToWindow(v: View) {
                view.viewTreeObserver.addOnGlobalLayoutListener(layout)
                view.viewTreeObserver.addOnPreDrawListener(preDraw)
                update()
            }

            override fun onViewDetachedFromWindow(v: View) {
                view.viewTreeObserver.removeOnGlobalLayoutListener(layout)
                view.viewTreeObserver.removeOnPreDrawListener(preDraw)
                update()
            }
        })
        view.addOnLayoutChangeListener { _, _, _, _, _, _, _, _, _ -> update() }
    }

    @Implementation
    override fun __constructor__(context: Context) = __constructor__(context, null)

    private fun update() {
        val callbacks = fakeSurfaceHolder.callbacks.toList()
        val now = view.width to view.height
        val visible = view.isAttachedToWindow && view.isShown && now.first > 0 && now.second > 0
        if (created && !visible) {
            created = false
            callbacks.forEach { it.surfaceDestroyed(view.holder) }
        } else if (visible) {
            if (!created) {
                created = true
                size = 0 to 0
                // The host's native buffer access is set up on first use, once per run: here, on the main thread, as
                // on a GL thread it can fail and stop the JVM ("JniConstants: Class not found: java/nio/FloatBuffer").
                ShadowGLES20.bitmapsBgra
                callbacks.forEach { it.surfaceCreated(view.holder) }
            }
            if (now != size) {
                size = now
                callbacks.forEach { it.surfaceChanged(view.holder, PixelFormat.RGBA_8888, now.first, now.second) }
            }
        }
    }
}
