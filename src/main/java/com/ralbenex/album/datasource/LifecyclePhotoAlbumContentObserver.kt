/*
 * Ties a MediaStoreObserver's registration to a lifecycle: owner events reach onStateChanged,
 * which registers or unregisters through the guarded overrides. Two flags make this one-shot, so
 * an unregistered instance never registers again. create builds it with a main-looper Handler.
 */
package com.ralbenex.album.datasource

import android.content.Context
import android.os.Handler
import android.os.Looper
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import unnamed.ChangeListener

internal class LifecyclePhotoAlbumContentObserver private constructor(
    private val context: Context,
    changeListener: ChangeListener,
    handler: Handler
) : MediaStoreObserver(changeListener, handler), LifecycleEventObserver {

    /**
     * attached and detached together give three states: unregistered, registered and finished.
     */
    private var attached = false
    private var detached = false

    override fun register(context: Context) {
        // Repeated calls are no-ops, and once detached is true registration is refused for good.
        if (!attached && !detached) {
            super.register(context)
            attached = true
        }
    }

    override fun unregister(context: Context) {
        // Only a registered observer is unregistered, so a call before register does nothing.
        if (attached && !detached) {
            super.unregister(context)
            detached = true
            attached = false
        }
    }

    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        // Flags are set only after super returns, so a failed call that is swallowed here leaves
        // them unchanged.
        try {
            when {
                // Both ON_CREATE and ON_STOP target CREATED, and the attached flag makes the later
                // call a no-op.
                event.targetState === Lifecycle.State.CREATED -> {
                    register(context)
                }
                event.targetState === Lifecycle.State.DESTROYED -> {
                    unregister(context)
                }
            }
        } catch (error: Exception) {
            // 注册/注销失败时忽略
        }
    }

    /**
     * 创建 LifecyclePhotoAlbumContentObserver，回调在主线程执行。
     *
     * 使用示例：
     * ```
     * val observer = LifecyclePhotoAlbumContentObserver.create(context, changeListener)
     * ```
     */
    companion object {
        fun create(context: Context, changeListener: ChangeListener): LifecyclePhotoAlbumContentObserver {
            val handler = Handler(Looper.getMainLooper())
            return LifecyclePhotoAlbumContentObserver(
                context = context,
                changeListener = changeListener,
                handler = handler
            )
        }
    }
}
