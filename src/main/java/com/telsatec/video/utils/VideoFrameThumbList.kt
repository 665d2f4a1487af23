/*
 * Loads video frame thumbnails through Glide and caches them by position, one position per second
 * of video. A caller sets a source and frame count, then asks for a position. A cached FrameTarget
 * hands back its bitmap, which stays null while the load is pending. On a miss, a Glide request
 * starts and null is returned until onResourceReady stores the bitmap and notifies listeners. A
 * request that updates the current position also preloads its neighbours within preloadRadius.
 */
package com.telsatec.video.utils

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.os.Handler
import android.os.Looper
import androidx.annotation.MainThread
import androidx.collection.LruCache
import androidx.collection.MutableScatterSet
import androidx.collection.ScatterSet
import androidx.collection.mutableScatterSetOf
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestManager
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition

@MainThread
class VideoFrameThumbList(
    private val context: Context,
    private val thumbSize: Int = 200,
    cacheSize: Int = 30,
    private var preloadRadius: Int = 5
) {

    /**
     * The cache holds the Glide targets themselves. sizeOf returns 1, so cacheSize counts entries,
     * not bytes. create returns null, so a miss on get returns null instead of building a target.
     */
    private val bitmapCache = object : LruCache<Int, FrameTarget>(cacheSize) {
        override fun sizeOf(key: Int, value: FrameTarget): Int {
            return 1
        }

        override fun create(key: Int): FrameTarget? {
            return null
        }

        override fun entryRemoved(
            evicted: Boolean,
            key: Int,
            oldValue: FrameTarget,
            newValue: FrameTarget?
        ) {
            // Runs on eviction, remove and evictAll. Clearing the target cancels its request and
            // lets Glide reclaim the bitmap.
            requestManager.clear(oldValue)
        }
    }

    private var source: Any? = null
    var frameCount = 0
        private set
    private var currentPosition: Int = -1
    private val listeners: MutableScatterSet<UpdateListener> = mutableScatterSetOf()
    private val requestManager: RequestManager by lazy {
        Glide.with(context)
    }

    interface UpdateListener {
        fun onUpdate()
    }

    fun setSource(source: Any?, frameCount: Int) {
        // Passing the same source again keeps the cache and skips notifying listeners.
        if (this.source == source) {
            return
        }
        clear()
        this.source = source
        this.frameCount = frameCount
        listeners.notifyListeners()
    }

    fun addListener(listener: UpdateListener) {
        listeners += listener
    }

    fun removeListener(listener: UpdateListener) {
        listeners -= listener
    }

    fun getThumbnail(position: Int): Bitmap? {
        return getBitmap(position, true)
    }

    fun getBitmap(position: Int, updateFrame: Boolean): Bitmap? {
        // With frameCount 0, every position returns null and no request is made.
        if (position < 0 || position >= frameCount) return null
        if (updateFrame) setCurrentPosition(position)

        var frame = bitmapCache.get(position)
        // A pending target returns null here without starting a second request.
        if (frame != null) return frame.bitmap

        requestFrame(position)
        return null
    }

    fun peekThumbnail(position: Int): Bitmap? {
        return getBitmap(position, false)
    }

    fun preloadAround(position: Int) {
        if (source == null || preloadRadius <= 0) return

        // For example, position 2, radius 5 and frameCount 4 give the range 0..3. With frameCount
        // 0, end is -1 and the loop does nothing.
        val start = (position - preloadRadius).coerceAtLeast(0)
        val end = (position + preloadRadius).coerceAtMost(frameCount - 1)

        for (i in start..end) {
            if (bitmapCache[i] == null) {
                requestFrame(i)
            }
        }
    }

    fun requestFrame(position: Int) {
        if (source == null || bitmapCache[position] != null) return

        // The target goes into the cache before the load starts, so calls made while the load is
        // pending see it and do not start duplicates.
        val target = FrameTarget(position)
        bitmapCache.put(position, target)

        // Glide expects the frame time in microseconds
        requestManager.asBitmap()
            .load(source)
            .set(DownsampleStrategy.OPTION, DownsampleStrategy.AT_MOST)
            .override(thumbSize)
            .frame(position * (1_000_000L))
            .into(target)
    }

    fun resizeCache(newMaxSize: Int) {
        bitmapCache.resize(newMaxSize)
    }

    fun setCurrentPosition(position: Int) {
        if (currentPosition == position) return
        currentPosition = position
        preloadAround(position)
    }

    fun updateCacheSize(windowSize: Int) {
        // For example, a window of 10 with radius 5 gives room for 20 targets.
        val newCacheSize = windowSize + (preloadRadius * 2)
        bitmapCache.resize(newCacheSize)
    }

    fun clear() {
        bitmapCache.evictAll()
        frameCount = 0
        source = null
        currentPosition = -1
    }

    private fun ScatterSet<UpdateListener>.notifyListeners() {
        forEach { it.onUpdate() }
    }

    inner class FrameTarget(private val position: Int) : CustomTarget<Bitmap>() {
        var bitmap: Bitmap? = null

        override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
            bitmap = resource
            listeners.notifyListeners()
        }

        override fun onLoadFailed(errorDrawable: Drawable?) {
            // Glide does not allow clearing from within its callbacks, so the entry is dropped
            // afterwards and the frame can be requested again.
            Handler(Looper.getMainLooper()).post {
                // The identity check leaves alone a newer target that has since taken this
                // position.
                if (bitmapCache[position] === this@FrameTarget) {
                    bitmapCache.remove(position)
                }
            }
        }

        override fun onLoadCleared(placeholder: Drawable?) {
            // Dropping the bitmap reference and the cache entry lets a later call request this
            // frame again.
            bitmap = null
            bitmapCache.remove(position)
        }
    }
}
