package unnamed

import kotlinx.coroutines.delay
import kotlinx.coroutines.joinAll
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test

class KeyedMutexTest {

    /** Three blocks for one key, each finishing without error: they run one after another, never two at once. */
    @Test
    fun blocksForOneKeyRunOneAtATime() = runBlocking {
        val mutex = KeyedMutex()
        var running = 0
        var most = 0
        List(3) {
            launch {
                mutex.withLock("key") {
                    most = maxOf(most, ++running)
                    delay(20)
                    running--
                }
            }
        }.joinAll()
        assertEquals(1, most)
    }
}
