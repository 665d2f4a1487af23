/*
 * Suspends until the given activity delivers its next touch event, and returns that event.
 */
package unnamed

import android.view.MotionEvent
import com.ralbenex.aiartist.AIArtistActivity

suspend fun awaitActivityMotionEvent(activity: AIArtistActivity): MotionEvent =
    activity.awaitTouchEvent()
