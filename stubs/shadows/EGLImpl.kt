// Stand-in for the framework's native EGL10 implementation, on the GPU stand-in's display.
package com.google.android.gles_jni

import javax.microedition.khronos.egl.EGL10
import javax.microedition.khronos.egl.EGLConfig
import javax.microedition.khronos.egl.EGLContext
import javax.microedition.khronos.egl.EGLDisplay
import javax.microedition.khronos.egl.EGLSurface
import javax.microedition.khronos.opengles.GL
import javax.microedition.khronos.opengles.GL10
import org.lwjgl.egl.EGL10 as Egl
import shadows.Gpu

/**
 * Stand-in for the framework's EGL10 implementation (`EGLContext.getEGL()`, native in the framework), on the test class
 * path ahead of android-all: Robolectric loads the javax EGL classes outside its sandbox, where no shadow reaches, so
 * this class takes the framework's place. The calls go to the GPU stand-in's display ([Gpu], Mesa through LWJGL); a
 * window surface is a pbuffer as large as a phone's screen, the host having no windows. Only the calls the app makes
 * are handed on; the others answer as failed.
 */
class EGLImpl : EGL10 {
    private class Display(val handle: Long) : EGLDisplay()
    private class Config(val handle: Long) : EGLConfig()
    private class Surface(val handle: Long) : EGLSurface()

    private fun h(o: Any?): Long = when (o) {
        is Display -> o.handle
        is Config -> o.handle
        is Surface -> o.handle
        is EGLContextImpl -> o.mEGLContext
        else -> 0L
    }

    override fun eglGetDisplay(displayId: Any?): EGLDisplay = Display(Gpu.display)

    override fun eglInitialize(display: EGLDisplay?, version: IntArray?): Boolean {
        Gpu.display
        version?.let { it[0] = 1; if (it.size > 1) it[1] = 4 }
        return true
    }

    /** The display stays for the run: other renderers' contexts live on it. */
    override fun eglTerminate(display: EGLDisplay?): Boolean = true

    override fun eglChooseConfig(display: EGLDisplay?, attribs: IntArray?, configs: Array<EGLConfig?>?, size: Int, count: IntArray?): Boolean {
        val found = if (configs == null) null else org.lwjgl.PointerBuffer.allocateDirect(maxOf(size, 1))
        val n = IntArray(1)
        if (!Egl.eglChooseConfig(Gpu.display, Gpu.pbufferConfig(attribs), found, n)) return false
        count?.set(0, n[0])
        if (configs != null && found != null) for (i in 0 until minOf(n[0], size)) configs[i] = Config(found[i])
        return true
    }

    override fun eglGetConfigAttrib(display: EGLDisplay?, config: EGLConfig?, attribute: Int, value: IntArray): Boolean =
        Egl.eglGetConfigAttrib(Gpu.display, h(config), attribute, value)

    override fun eglCreateContext(display: EGLDisplay?, config: EGLConfig?, share: EGLContext?, attribs: IntArray?): EGLContext {
        org.lwjgl.egl.EGL12.eglBindAPI(org.lwjgl.egl.EGL14.EGL_OPENGL_ES_API)
        val c = Egl.eglCreateContext(Gpu.display, h(config), h(share), attribs)
        return if (c == 0L) EGL10.EGL_NO_CONTEXT else EGLContextImpl(c)
    }

    override fun eglCreatePbufferSurface(display: EGLDisplay?, config: EGLConfig?, attribs: IntArray?): EGLSurface =
        surface(Egl.eglCreatePbufferSurface(Gpu.display, h(config), attribs))

    override fun eglCreateWindowSurface(display: EGLDisplay?, config: EGLConfig?, window: Any?, attribs: IntArray?): EGLSurface =
        surface(Egl.eglCreatePbufferSurface(Gpu.display, h(config), intArrayOf(Egl.EGL_WIDTH, 1080, Egl.EGL_HEIGHT, 2400, Egl.EGL_NONE)))

    private fun surface(s: Long) = if (s == 0L) EGL10.EGL_NO_SURFACE else Surface(s)

    override fun eglMakeCurrent(display: EGLDisplay?, draw: EGLSurface?, read: EGLSurface?, context: EGLContext?): Boolean {
        Gpu.gl() // the entry points are taken before the app's context is made current
        return Egl.eglMakeCurrent(Gpu.display, h(draw), h(read), h(context))
    }

    override fun eglSwapBuffers(display: EGLDisplay?, surface: EGLSurface?): Boolean = Egl.eglSwapBuffers(Gpu.display, h(surface))

    override fun eglDestroySurface(display: EGLDisplay?, surface: EGLSurface?): Boolean = Egl.eglDestroySurface(Gpu.display, h(surface))

    override fun eglDestroyContext(display: EGLDisplay?, context: EGLContext?): Boolean = Egl.eglDestroyContext(Gpu.display, h(context))

    override fun eglGetError(): Int = Egl.eglGetError()

    override fun eglCopyBuffers(display: EGLDisplay?, surface: EGLSurface?, pixmap: Any?) = false
    override fun eglCreatePixmapSurface(display: EGLDisplay?, config: EGLConfig?, pixmap: Any?, attribs: IntArray?): EGLSurface = EGL10.EGL_NO_SURFACE
    override fun eglGetConfigs(display: EGLDisplay?, configs: Array<EGLConfig?>?, size: Int, count: IntArray?) = false
    override fun eglGetCurrentContext(): EGLContext = EGL10.EGL_NO_CONTEXT
    override fun eglGetCurrentDisplay(): EGLDisplay = EGL10.EGL_NO_DISPLAY
    override fun eglGetCurrentSurface(readdraw: Int): EGLSurface = EGL10.EGL_NO_SURFACE
    override fun eglQueryContext(display: EGLDisplay?, context: EGLContext?, attribute: Int, value: IntArray?) = false
    override fun eglQueryString(display: EGLDisplay?, name: Int): String? = null
    override fun eglQuerySurface(display: EGLDisplay?, surface: EGLSurface?, attribute: Int, value: IntArray?) = false
    override fun eglReleaseThread() = true
    override fun eglWaitGL() = true
    override fun eglWaitNative(engine: Int, bindTarget: Any?) = true
}

/**
 * Stand-in for the framework's EGL context class (its GL object is native in the framework; `EGL10.EGL_NO_CONTEXT` is
 * one of these), beside [EGLImpl]: its GL10 object only answers glGetString (the app's renderers draw with GLES20).
 */
class EGLContextImpl(@JvmField val mEGLContext: Long) : EGLContext() {
    private val gl = java.lang.reflect.Proxy.newProxyInstance(GL10::class.java.classLoader, arrayOf(GL10::class.java)) { _, m, args ->
        when {
            m.name == "glGetString" -> { Gpu.gl(); org.lwjgl.opengles.GLES20.glGetString(args[0] as Int) }
            m.returnType == Int::class.javaPrimitiveType -> 0
            m.returnType == Boolean::class.javaPrimitiveType -> false
            else -> null
        }
    } as GL

    override fun getGL(): GL = gl

    override fun equals(other: Any?) = other is EGLContextImpl && other.mEGLContext == mEGLContext

    override fun hashCode() = mEGLContext.hashCode()
}
