package com.ralbenex.telsatec

import java.lang.reflect.Method
import org.junit.runners.model.FrameworkMethod
import org.robolectric.RobolectricTestRunner
import org.robolectric.internal.AndroidSandbox
import org.robolectric.internal.bytecode.InstrumentationConfiguration
import org.robolectric.internal.bytecode.Sandbox

/**
 * Robolectric's runner with a device's start order: the manifest's content providers (androidx.startup's
 * InitializationProvider with the app's initializers) are created before the application's onCreate, so the app
 * starts under its own BaseApp as it does on a device. The device's media store is Robolectric's FakeMediaProvider,
 * where a run puts the pictures its jobs open.
 */
class AppTestRunner(testClass: Class<*>) : RobolectricTestRunner(testClass) {
    override fun beforeTest(sandbox: Sandbox, method: FrameworkMethod, bootstrappedMethod: Method) {
        System.setProperty("robolectric.installFakeMediaProvider", "true")
        val environment = (sandbox as AndroidSandbox).testEnvironment
        environment.javaClass.getMethod("setInstallContentProviders", Boolean::class.javaPrimitiveType)
            .invoke(environment, true)
        super.beforeTest(sandbox, method, bootstrappedMethod)
    }

    /**
     * LWJGL and the GPU stand-in's display ([shadows.Gpu]) are loaded once, outside the sandbox, where the javax EGL
     * classes and their stand-in `EGLImpl` live too: the shadows inside and EGL outside share one display. The GL
     * interface stays outside with them (Robolectric takes it into the sandbox, where GLSurfaceView's thread then
     * fails to link `EGLContext.getGL()`).
     */
    override fun createClassLoaderConfig(method: FrameworkMethod): InstrumentationConfiguration {
        val config = InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
            .doNotAcquirePackage("org.lwjgl.").doNotAcquireClass("shadows.Gpu").build()
        fun <T> field(name: String): T = InstrumentationConfiguration::class.java.getDeclaredField(name)
            .apply { isAccessible = true }.get(config) as T
        return object : InstrumentationConfiguration(
            field("classNameTranslations"), field("interceptedMethods"), field("instrumentedPackages"),
            field("instrumentedClasses"), field("classesToNotAcquire"), field("packagesToNotAcquire"),
            field("classesToNotInstrument"), field("packagesToNotInstrument"), field("classesToNotInstrumentRegex"),
        ) {
            override fun shouldAcquire(name: String) = name != "javax.microedition.khronos.opengles.GL" && super.shouldAcquire(name)
        }
    }
}
