/*
 * Hosts an AIArtistFragment inside a ContainerActivity, passing along a Uri from the launching
 * intent, and lets coroutines suspend until the next touch. awaitTouchEvent stores a continuation
 * and a waiting flag on the main thread. dispatchTouchEvent hands each incoming event to
 * deliverTouchEvent, which resumes that continuation with a copy of the event and clears both
 * fields. Overlapping waiters are chained: each new waiter keeps the one it replaced and resumes
 * it with its own outcome.
 */
package com.ralbenex.aiartist

import android.net.Uri
import android.os.Bundle
import android.view.MotionEvent
import androidx.activity.addCallback
import androidx.activity.enableEdgeToEdge
import androidx.core.content.IntentCompat
import com.ralbenex.commont.base.activity.ContainerActivity
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext

class AIArtistActivity : ContainerActivity() {


    companion object {

        const val TAG = "AIArtistActivity"
    }

    override fun getPageTitle(): String {
        return "AI 绘画"
    }

    override fun onInitUI(savedInstanceState: Bundle?) {
        // The Uri is optional; a missing intent or extra gives null, which is forwarded unchanged
        // to the fragment.
        val uri = intent?.let { IntentCompat.getParcelableExtra(it, TAG, Uri::class.java) }
        val fragment = AIArtistFragment()
        val extras = Bundle().apply { putParcelable(TAG, uri) }
        fragment.arguments = extras
        showFragment(fragment)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()
        onBackPressedDispatcher.addCallback(onBackPressed = {
            finish()
        })
    }


    private var touchContinuation: Continuation<MotionEvent>? = null
    private var waitingForTouch: Boolean = false

    // Suspends until the next touch event reaches this activity; a previously waiting caller gets the same result.
    suspend fun awaitTouchEvent(): MotionEvent = withContext(Dispatchers.Main) {
        val previousContinuation = touchContinuation
        // runCatching also captures a cancellation, so the chained earlier waiter receives that
        // same failure.
        val result = runCatching {
            suspendCancellableCoroutine<MotionEvent> { continuation ->
                touchContinuation = continuation
                waitingForTouch = true
                continuation.invokeOnCancellation {
                    // Clears state only if no newer waiter has replaced this continuation.
                    if (touchContinuation === continuation) {
                        touchContinuation = null
                        waitingForTouch = false
                    }
                }
            }
        }
        previousContinuation?.resumeWith(result)
        result.getOrThrow()
    }

    override fun dispatchTouchEvent(event: MotionEvent?): Boolean {
        deliverTouchEvent(event)
        // The event is offered to a waiter first but still always goes through normal dispatch.
        return super.dispatchTouchEvent(event)
    }

    fun deliverTouchEvent(event: MotionEvent?) {
        if (event == null || !waitingForTouch) {
            return
        }
        touchContinuation?.let { continuation ->
            continuation.resume(MotionEvent.obtain(event))
        }
        touchContinuation = null
        waitingForTouch = false
    }
}
