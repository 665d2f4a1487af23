// Stand-in for the camera device's capture pipeline: frames of a computed scene.
package shadows

import android.graphics.Bitmap
import android.graphics.ImageFormat
import android.graphics.PixelFormat
import android.graphics.SurfaceTexture
import android.hardware.camera2.CameraCaptureSession
import android.hardware.camera2.CaptureRequest
import android.hardware.camera2.CaptureResult
import android.hardware.camera2.TotalCaptureResult
import android.media.Image
import android.media.ImageReader
import android.os.Handler
import android.os.SystemClock
import android.view.Surface
import java.io.ByteArrayOutputStream
import java.lang.ref.WeakReference
import java.nio.ByteBuffer
import java.util.Collections
import java.util.WeakHashMap
import java.util.concurrent.ConcurrentLinkedQueue
import java.util.concurrent.Executor
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledFuture
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicInteger
import java.util.concurrent.atomic.AtomicLong
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowCameraCaptureSessionImpl
import org.robolectric.shadows.GraphicsShadowPicker
import org.robolectric.shadows.ShadowImageReader
import org.robolectric.shadows.ShadowNativeImageReader
import org.robolectric.shadows.ShadowSurface
import org.robolectric.shadows.TotalCaptureResultBuilder
import org.robolectric.util.ReflectionHelpers

/**
 * Stand-in for the camera device's capture pipeline behind a capture session (the host has no camera), registered
 * for every Robolectric run in robolectric.properties. Robolectric's own shadow, which this extends, configures a
 * session on the surfaces it is given; this one answers its requests as a sensor would: each request, and a repeating
 * one every 100 ms until it stops, exposes a frame of a plain scene (sky, ground and a sun that moves with the frame
 * number, computed per frame) and writes it into each surface the request targets: an image reader's (JPEG or RGBA,
 * through [ShadowCameraImageReader]) or a SurfaceTexture's (whose listener hears of the frame); then it reports the
 * capture's start and its result (3A converged, the frame's sensor time) to the request's callback.
 */
@Implements(className = "android.hardware.camera2.impl.CameraCaptureSessionImpl")
class ShadowCameraSession : ShadowCameraCaptureSessionImpl() {
    @RealObject
    private lateinit var session: CameraCaptureSession

    private val sequences = AtomicInteger()
    private var repeating: ScheduledFuture<*>? = null

    @Implementation
    override fun capture(request: CaptureRequest, callback: CameraCaptureSession.CaptureCallback?, handler: Handler?): Int =
        submit(listOf(request), executor(handler), callback)

    @Implementation
    override fun captureSingleRequest(request: CaptureRequest, executor: Executor, callback: CameraCaptureSession.CaptureCallback?): Int =
        submit(listOf(request), executor, callback)

    @Implementation
    protected fun captureBurst(requests: List<CaptureRequest>, callback: CameraCaptureSession.CaptureCallback?, handler: Handler?): Int =
        submit(requests, executor(handler), callback)

    @Implementation
    protected fun captureBurstRequests(requests: List<CaptureRequest>, executor: Executor, callback: CameraCaptureSession.CaptureCallback?): Int =
        submit(requests, executor, callback)

    @Implementation
    override fun setRepeatingRequest(request: CaptureRequest, callback: CameraCaptureSession.CaptureCallback?, handler: Handler?): Int =
        repeat(listOf(request), executor(handler), callback)

    @Implementation
    override fun setSingleRepeatingRequest(request: CaptureRequest, executor: Executor, callback: CameraCaptureSession.CaptureCallback?): Int =
        repeat(listOf(request), executor, callback)

    @Implementation
    protected fun setRepeatingBurst(requests: List<CaptureRequest>, callback: CameraCaptureSession.CaptureCallback?, handler: Handler?): Int =
        repeat(requests, executor(handler), callback)

    @Implementation
    protected fun setRepeatingBurstRequests(requests: List<CaptureRequest>, executor: Executor, callback: CameraCaptureSession.CaptureCallback?): Int =
        repeat(requests, executor, callback)

    @Implementation
    protected fun stopRepeating() {
        repeating?.cancel(false)
        repeating = null
    }

    @Implementation
    protected fun abortCaptures() = stopRepeating()

    @Implementation
    override fun close() {
        stopRepeating()
        super.close()
    }

    private fun executor(handler: Handler?): Executor = Executor { (handler ?: Handler(android.os.Looper.getMainLooper())).post(it) }

    private fun submit(requests: List<CaptureRequest>, executor: Executor, callback: CameraCaptureSession.CaptureCallback?): Int {
        val sequence = sequences.incrementAndGet()
        sensor.execute {
            var last = 0L
            for (request in requests) last = expose(request, sequence, executor, callback)
            executor.execute { callback?.onCaptureSequenceCompleted(session, sequence, last) }
        }
        return sequence
    }

    private fun repeat(requests: List<CaptureRequest>, executor: Executor, callback: CameraCaptureSession.CaptureCallback?): Int {
        stopRepeating()
        val sequence = sequences.incrementAndGet()
        repeating = sensor.scheduleWithFixedDelay({ requests.forEach { expose(it, sequence, executor, callback) } },
            0, 100, TimeUnit.MILLISECONDS)
        return sequence
    }

    /** One frame for [request]: written into its targets, then reported. Answers the frame's number. */
    private fun expose(request: CaptureRequest, sequence: Int, executor: Executor, callback: CameraCaptureSession.CaptureCallback?): Long {
        val frame = frames.incrementAndGet()
        val time = SystemClock.elapsedRealtimeNanos() + frame
        val result = TotalCaptureResultBuilder.newBuilder()
            .set(CaptureResult.SENSOR_TIMESTAMP, time)
            .set(CaptureResult.CONTROL_AE_STATE, CaptureResult.CONTROL_AE_STATE_CONVERGED)
            .set(CaptureResult.CONTROL_AF_STATE, CaptureResult.CONTROL_AF_STATE_PASSIVE_FOCUSED)
            .set(CaptureResult.CONTROL_AWB_STATE, CaptureResult.CONTROL_AWB_STATE_CONVERGED)
            .set(CaptureResult.FLASH_STATE, CaptureResult.FLASH_STATE_UNAVAILABLE)
            .setSequenceId(sequence)
            .build()
        ReflectionHelpers.setField(CaptureResult::class.java, result, "mRequest", request)
        ReflectionHelpers.setField(CaptureResult::class.java, result, "mFrameNumber", frame)
        executor.execute { callback?.onCaptureStarted(session, request, time, frame) }
        for (target in request.targets) {
            val reader = readers[target]
            if (reader != null) {
                reader.expose(time, frame)
            } else {
                (Shadow.extract<Any>(target) as? ShadowSurface)?.surfaceTexture?.let { texture ->
                    ReflectionHelpers.callStaticMethod<Any>(SurfaceTexture::class.java, "postEventFromNative",
                        ReflectionHelpers.ClassParameter.from(WeakReference::class.java, WeakReference(texture)))
                }
            }
        }
        executor.execute { callback?.onCaptureCompleted(session, request, result) }
        return frame
    }

    companion object {
        private val frames = AtomicLong()
        private val sensor = Executors.newSingleThreadScheduledExecutor { Thread(it, "camera-sensor").apply { isDaemon = true } }
        internal val readers: MutableMap<Surface, ShadowCameraImageReader> = Collections.synchronizedMap(WeakHashMap())

        /** The scene the sensor sees for frame [frame]: blue sky, green ground, a yellow sun that moves along. */
        fun scene(width: Int, height: Int, frame: Long): Bitmap {
            val pixels = IntArray(width * height)
            val sunX = (frame * 7 % width).toInt()
            val sunY = height / 4
            val radius = maxOf(2, minOf(width, height) / 10)
            for (y in 0 until height) for (x in 0 until width) {
                val dx = x - sunX
                val dy = y - sunY
                pixels[y * width + x] = when {
                    dx * dx + dy * dy <= radius * radius -> 0xFFFFD23C.toInt()
                    y < height * 2 / 3 -> 0xFF000000.toInt() or (0x40 + 0x60 * y / height shl 16) or (0x90 shl 8) or 0xE0
                    else -> 0xFF2E8B3A.toInt()
                }
            }
            return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888)
        }
    }
}

/**
 * Stand-in for an image reader's buffer queue when the camera stand-in ([ShadowCameraSession]) fills it: Robolectric's
 * own shadow, which this extends, counts the buffers and calls the reader's listener; this one hands each acquired
 * image the planes and the sensor time of the frame the camera wrote (a JPEG file's bytes in one plane, or RGBA pixels).
 * In Robolectric's native graphics mode the image reader stays Robolectric's native one, which the camera does not fill.
 */
@Implements(value = ImageReader::class, shadowPicker = ShadowCameraImageReader.Picker::class)
class ShadowCameraImageReader : ShadowImageReader() {
    class Picker : GraphicsShadowPicker<Any>(ShadowCameraImageReader::class.java, ShadowNativeImageReader::class.java)

    @RealObject
    private lateinit var reader: ImageReader

    private class Frame(val time: Long, val planes: Array<Pair<ByteBuffer, Int>>)

    private val written = ConcurrentLinkedQueue<Frame>()

    @Implementation
    override fun nativeGetSurface(): Surface = super.nativeGetSurface().also { ShadowCameraSession.readers[it] = this }

    /** Writes the camera's frame [frame], taken at [time], as the reader's format holds it, and posts it. */
    internal fun expose(time: Long, frame: Long) {
        val picture = ShadowCameraSession.scene(reader.width, reader.height, frame)
        val planes = when (reader.imageFormat) {
            ImageFormat.JPEG -> ByteArrayOutputStream().also { picture.compress(Bitmap.CompressFormat.JPEG, 90, it) }
                .toByteArray().let { arrayOf(ByteBuffer.wrap(it) to 0) }
            PixelFormat.RGBA_8888 -> ByteBuffer.allocate(picture.byteCount).also { picture.copyPixelsToBuffer(it); it.rewind() }
                .let { arrayOf(it to 4) }
            else -> return
        }
        written.add(Frame(time, planes))
        reader.surface.let { it.unlockCanvasAndPost(it.lockCanvas(null)) }
    }

    @Implementation
    override fun nativeImageSetup(image: Image): Int = super.nativeImageSetup(image).also { if (it == 0) fill(image) }

    @Implementation
    override fun nativeImageSetup(image: Image, legacy: Boolean): Int = super.nativeImageSetup(image, legacy).also { if (it == 0) fill(image) }

    private fun fill(image: Image) {
        val frame = written.poll() ?: return
        val planeClass = Class.forName("android.media.ImageReader\$SurfaceImage\$SurfacePlane")
        val constructor = planeClass.declaredConstructors.first { it.parameterCount == 4 }.apply { isAccessible = true }
        val planes = java.lang.reflect.Array.newInstance(planeClass, frame.planes.size)
        frame.planes.forEachIndexed { i, (buffer, pixelStride) ->
            java.lang.reflect.Array.set(planes, i, constructor.newInstance(image, pixelStride * reader.width, pixelStride, buffer))
        }
        ReflectionHelpers.setField(image, "mPlanes", planes)
        ReflectionHelpers.setField(image, "mTimestamp", frame.time)
    }
}

