/*
 * Extends androidx SimplePool so acquire never returns null: an empty pool builds a new object
 * with the factory. An optional hook can take over an instance on release.
 */
package com.ralbenex.newphotofix.ui.curve

import androidx.core.util.Pools

class ObjectPool<T : Any>(
    maxPoolSize: Int,
    private val factory: () -> T,
    private val releaseHook: ((T) -> Boolean)? = null
) : Pools.SimplePool<T>(maxPoolSize) {
    override fun acquire(): T {
        return super.acquire() ?: factory()
    }

    override fun release(instance: T): Boolean {
        // A hook result of true counts as released and skips pooling. A false or missing hook
        // falls through to SimplePool, which returns false when the pool is full.
        if (releaseHook?.invoke(instance) == true) {
            return true
        }

        return super.release(instance)
    }
}
