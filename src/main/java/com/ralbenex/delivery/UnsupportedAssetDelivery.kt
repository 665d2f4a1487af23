/*
 * Provides an AssetDelivery that holds and fetches nothing. getFile returns null, getSnapshot
 * returns empty states, the listener methods do nothing, and fetch, fetchAsync and removePack
 * return already-failed futures. getDelivery hands out one shared instance.
 */
package com.ralbenex.delivery

import android.content.Context
import androidx.collection.MutableScatterMap
import androidx.collection.mutableScatterMapOf
import com.google.common.util.concurrent.Futures
import com.google.common.util.concurrent.ListenableFuture
import unnamed.AssetDelivery
import unnamed.CachedFile
import unnamed.PackStateListener
import unnamed.PackStates

// 实现一个不支持的 AssetDelivery
class UnsupportedAssetDelivery private constructor() : AssetDelivery{

    override fun getFile(name: String): CachedFile? {
        return null
    }

    override fun addListener(listener: PackStateListener) {
    }

    override fun removeListener(listener: PackStateListener) {
    }
    override fun clearListeners() {
    }


    override fun getSnapshot(packNames: List<String>): PackStates {
        return EmptyPackStates()
    }

    override fun fetch(packNames: List<String>): ListenableFuture<PackStates> {
        // The future is already complete, so listeners run at once, and get throws an
        // ExecutionException wrapping this exception.
        return Futures.immediateFailedFuture(IllegalArgumentException("not support feature"))
    }

    override fun removePack(name: String): ListenableFuture<Unit> {
        return Futures.immediateFailedFuture(IllegalArgumentException("not support feature"))
    }

    override fun fetchAsync(packNames: List<String>): ListenableFuture<PackStates> {
        return Futures.immediateFailedFuture(IllegalArgumentException("not support feature"))
    }

    companion object {
        private var instance: UnsupportedAssetDelivery? = null

        @JvmField
        val featureFlags: MutableScatterMap<String, Boolean> = mutableScatterMapOf()

        /**
         * Creates the instance on the first call. It checks for null again inside the lock on the
         * companion, so threads that race past the first check still build only one instance.
         */
        fun getDelivery(context: Context): AssetDelivery {
            if (instance == null) {
                synchronized(this) {
                    if (instance == null) {
                        instance = UnsupportedAssetDelivery()
                    }
                }
            }

            return instance!!
        }

        /**
         * Returns false whatever the name, so a list filtered with it comes out empty.
         */
        fun isPackSupported(context: Context, name: String): Boolean {
            return false
        }
    }
}
