/*
 * Counts frames in shared Compose state and, on every fifth frame, turns the elapsed time into
 * frames per second, then restarts the count from the new timestamp.
 */
package unnamed

import androidx.compose.runtime.MutableState

class FpsFrameCallback(
    private val frameCounter: MutableState<Int>,
    private val lastTimeNanos: MutableState<Long>,
    private val fpsState: MutableState<Int>
) : (Long) -> Unit
{
    override fun invoke(nanoTime: Long) {
        writeFrameCount(frameCounter, readFrameCount(frameCounter).plus(1))
        // Every 5 frames, derive the fps from the time elapsed since the last sample
        if(readFrameCount(frameCounter) == 5) {
            // Called through withFrameMillis, the time is in milliseconds, so 5 frames in 83 ms
            // gives 5000 / 83 = 60.
            val fpsValue = 5000 / (nanoTime - readLastTime(lastTimeNanos))
            writeFps(fpsState, fpsValue.toInt())
            writeLastTime(lastTimeNanos, nanoTime)
            writeFrameCount(frameCounter, 0)
        }
    }
}
