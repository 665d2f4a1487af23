/*
 * Hosts a fragment inside a shared container layout and, for screens that need unlocking, records
 * which class to return to. isPrimary selects one of two key pairs, so two kinds of container keep
 * separate entries in BitmapCache and MMKV. With needsUnlock on, onCreate registers the instance
 * with ContainerTracker, onStart and onStop report foreground and background to UnlockHelper,
 * onStop stores getTargetClass under the unexpected key, and onDestroy unregisters and removes
 * those entries. Saving happens only while the shared isRestoring flag is true, which onCreate
 * sets.
 */
package com.ralbenex.commont.base.activity

import android.os.Bundle

import com.ralbenex.commont.R
import com.ralbenex.commont.databinding.ActivityContainerBinding
import com.ralbenex.commont.unlock.UnlockHelper
import com.tencent.mmkv.MMKV
import me.yokeyword.fragmentation.SupportFragment

import unnamed.BitmapCache
import unnamed.ContainerTracker

/**
 * 容器
 *
 */
abstract class ContainerActivity : BaseViewDataBindingActivity<ActivityContainerBinding>() {

    companion object {
        const val RESTORE_KEY = "restore"
        const val RESTORE_TWO_KEY = "restoreTwo"
        const val RESTORE_ORIGIN_KEY = "restoreOrigin"
        const val UNEXPECTED_KEY = "Unexpected"
        const val UNEXPECTED_TWO_KEY = "UnexpectedTwo"
        /** 从主页跳转标记 */
        const val FROM_MAIN_KEY = "fromMain"

        /** 为 true 时才保存恢复目标 */
        var isRestoring = false
            internal set

        /** 彻底清除缓存 */
        fun clearCaches() {
            // Removes the four per-container keys from the default cache, then empties each named
            // cache as a whole.
            BitmapCache.getDefault().apply {
                remove(UNEXPECTED_KEY)
                remove(UNEXPECTED_TWO_KEY)
                remove(RESTORE_KEY)
                remove(RESTORE_TWO_KEY)
            }
            BitmapCache.create("if_cache").clear()
            BitmapCache.create("photo_eraser").clear()
            BitmapCache.create("BodyBeautifyStack").clear()
            com.tencent.mmkv.MMKV.defaultMMKV().remove(RESTORE_KEY)
            com.tencent.mmkv.MMKV.defaultMMKV().remove(RESTORE_TWO_KEY)
        }
    }

    override fun getLayoutId()=R.layout.activity_container

    open fun isPrimary() = true

    open fun needsUnlock() = false

    /** Sets up the container's own views before a page is shown in it; screens with views of their own add them. */
    open fun initViews() {}

    /** Called once the page passed in by another component is shown; screens that need it react here. */
    open fun onContentReady() {}

    /**
     * 清除恢复相关数据，子类可覆盖以追加自身缓存清理
     */
    open fun clearRestoreData() {
        // Only unlock-enabled containers remove their entries; other containers leave the cache
        // and MMKV as they are.
        if(needsUnlock()) {
            BitmapCache.getDefault().apply {
                remove(getUnexpectedKey())
                remove(getRestoreKey())
            }
            MMKV.defaultMMKV().remove(getRestoreKey())
        }
    }

    open fun getTargetClass(): Class<*>? = null

    fun getRestoreKey(): String {
        // Example: a container whose isPrimary returns false uses restoreTwo, so it never
        // overwrites the primary container's entry.
        return if (isPrimary()) RESTORE_KEY else RESTORE_TWO_KEY
    }

    fun getUnexpectedKey(): String {
        return if (isPrimary()) UNEXPECTED_KEY else UNEXPECTED_TWO_KEY
    }


    /** 保存恢复目标 */
    open fun saveTargetOnStop() {
        saveRestoreTarget()
    }

    open fun saveRestoreTarget() {
        getTargetClass()?.let {
            // isRestoring belongs to the companion, so the value set by any container's onCreate
            // applies to all of them.
            if (isRestoring) {
                BitmapCache.getDefault().putClass(getUnexpectedKey(), it)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        isRestoring = true
        if (needsUnlock()) {
            ContainerTracker.setCurrent(this)
        }

    }

    override fun onDestroy() {
        super.onDestroy()
        // Cleared only if this instance is still the one last registered.
        ContainerTracker.clearIfCurrent(this)
        clearRestoreData()
    }

    override fun onStart() {
        if (needsUnlock()) {
            // Runs before super.onStart, so the unlock helper hears of the foreground first.
            UnlockHelper.onForeground()
        }


        super.onStart()
    }

    override fun onStop() {
        if (needsUnlock()) {
            UnlockHelper.onBackground()
        }
        super.onStop()

        // Saving runs after super.onStop; any exception it throws is swallowed, so stopping still
        // completes.
        if (needsUnlock()) {
            try {
                saveRestoreTarget()

            } catch (e: Exception) {

            }
        }

    }


    /** Makes the fragment the content of the container. */
    open fun showFragment(fragment: SupportFragment) {
        // Loads the fragment as the root inside the container view taken from the binding.
        loadRootFragment(getBinding().container.id, fragment)
    }

}
