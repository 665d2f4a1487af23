package unnamed

import kotlinx.coroutines.runBlocking

object CoroutineBridge {
    @JvmStatic
    @Throws(InterruptedException::class)
    fun runSuspend(imageLoader: d89, request: r99): ca9 = runBlocking {
      imageLoader.a(request)
    }
}
