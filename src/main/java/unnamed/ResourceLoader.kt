package unnamed

import okio.ByteString
import java.io.IOException
import java.io.InterruptedIOException
import java.util.concurrent.CountDownLatch
import java.util.concurrent.atomic.AtomicBoolean
import okhttp3.internal.publicsuffix.a

/** Loads the bytes and exception bytes of a resource once and shares them between threads. */
abstract class ResourceLoader : a {
    /** Gets resource path or name for the load error message */
    protected abstract val resourceName : Any
    protected abstract fun openSource() : Source2

    /** to request for resource loading if not started */
    private val started = AtomicBoolean(false)
    /** to synchronize resource loading completion */
    private val latch = CountDownLatch(1)

    lateinit var bytes : ByteString
    lateinit var exceptionBytes : ByteString
    private var loadException : IOException? = null

    override fun a(): ByteString = bytes

    override fun b() {
        // Wait for the thread that is loading the resource, or load it here if nobody has started yet
        if (started.get() || !started.compareAndSet (false, true)) {
            // An interrupted wait restores the interrupt flag and still falls through to the
            // initialization check.
            try { latch.await() } catch (ignore: InterruptedException) { Thread.currentThread().interrupt() }
        } else loadWithRetry()

        // A failed load surfaces as IllegalStateException, caused by the stored IOException, which
        // may be null.
        if (!::bytes.isInitialized) {
            throw IllegalStateException("Unable to load $resourceName resource.").apply { initCause(loadException) }
        }
    }

    override fun c(): ByteString = exceptionBytes

    private fun loadWithRetry() {
        var restoreInterrupt = false
        try {
            while (true) {
                // InterruptedIOException clears the interrupt and retries, and the flag is
                // restored once at the end. Any other IOException is stored and stops the retries.
                try {
                    parseResource(); break
                } catch (e: InterruptedIOException) {
                    Thread.interrupted()
                    restoreInterrupt = true
                } catch (e: IOException) {
                    loadException = e
                    break
                }
            }
        } finally {
            if (restoreInterrupt) Thread.currentThread().interrupt()
            // Release waiting threads whether loading succeeded or failed
            latch.countDown()
        }
    }

    @Throws(IOException::class)
    private fun parseResource() {
        var bytes: ByteString? = null
        var exceptionBytes: ByteString? = null
        openSource().buffer().use { byteBuf ->
            val bytesCount = byteBuf.readInt()
            bytes = byteBuf.readByteString(bytesCount.toLong())
            val exceptionBytesCount = byteBuf.readInt()
            exceptionBytes = byteBuf.readByteString(exceptionBytesCount.toLong())
        }

        // The fields are assigned only after both reads succeed, so a partial read leaves them
        // uninitialized.
        synchronized (this) {
            this.bytes = bytes!!
            this.exceptionBytes = exceptionBytes!!
        }
    }
}
