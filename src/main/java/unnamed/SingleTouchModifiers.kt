package unnamed

import androidx.compose.ui.Modifier

/** Makes [lock] the single-touch gate of this subtree. */
fun Modifier.singleTouch(lock: TouchLock): Modifier = this then ProvideSingleTouchManagerElement(lock)

/**
 * A touch consumer named [tag]: it takes the subtree's lock when a touch starts (at once when
 * [locksImmediately], else once something inside consumes the touch) and refuses touches while
 * another consumer holds it.
 */
fun Modifier.singleTouchGroup(tag: String, locksImmediately: Boolean): Modifier =
    this then SingleTouchConsumerElement(tag, locksImmediately)

/** A touch consumer named [tag] that takes the lock only once its content consumes the touch. */
fun Modifier.singleTouchKey(tag: String): Modifier = singleTouchGroup(tag, false)
