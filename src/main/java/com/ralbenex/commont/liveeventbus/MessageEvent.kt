/*
 * A pooled event carrier for LiveEventBus. createPool takes an instance from a pool of five and
 * marks it live. recycle hands it back, and release clears every field so reused events carry no
 * stale data.
 */
package com.ralbenex.commont.liveeventbus

import com.jeremyliao.liveeventbus.core.LiveEvent

class MessageEvent private constructor() : LiveEvent {

    var what = 0
    var obj: Any? = null

    /**
     * Matches when no target class is set, or when the target's runtime class equals targetClass
     * exactly, so subclasses do not match.
     */
    fun isTarget(target: Any?) : Boolean {

        return when {
            target == null && targetClass == null -> true
            targetClass != null -> targetClass == target?.javaClass
            else -> true
        }
    }

    var isRecycled = true
        private set

    var targetClass: Class<out Any>? = null

    fun recycle() {
        // Skips instances already in the pool, so releasing the same event twice has no effect.
        if (isRecycled) {
            return
        }
        spool.release(this)
    }

    companion object : SynchronizedFactoryPool.Factory<MessageEvent> {
        private val spool: SynchronizedFactoryPool<MessageEvent> by lazy { SynchronizedFactoryPool(5, this) }

        override fun create(): MessageEvent = MessageEvent()

        fun createPool(): MessageEvent {
            return spool.acquire().apply { isRecycled = false }
        }

        override fun release(data: MessageEvent): Boolean {
            data.apply {
                what = 0
                obj = null
                isRecycled = true
                targetClass = null
            }
            return true
        }
    }

    override fun toString(): String {
        return "MessageEvent(what=$what, obj=$obj, isRecycled=$isRecycled, targetClass=$targetClass)"
    }

}
