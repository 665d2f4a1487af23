/*
 * Hosts the image-editing fragment and decides where its image comes from. onInitUI first reads a
 * routed parameter bundle. If that yields an image, the fragment is shown in embedded mode, or a
 * draft is restored. Otherwise an intent extra is tried, and failing that a permission request
 * runs, which restores a draft or opens a picker. Draft data lives in BitmapCache and is dropped
 * by clearRestoreData. onDestroy resets shared fragment state and sends result code -8 to the key
 * captured in onCreate.
 */
package com.ralbenex.newphotofix

import android.net.Uri
import android.os.Bundle
import android.os.Parcelable
import android.view.MotionEvent

import androidx.core.content.IntentCompat
import androidx.core.os.BundleCompat

import com.ralbenex.commont.base.activity.ContainerActivity
import com.ralbenex.commont.source.ImageSource
import com.ralbenex.commont.unlock.UnlockHelper
import com.ralbenex.newphotofix.util.UndoRedoParcelableData
import com.ralbenex.routing.RemoteRouting

import unnamed.Response2
import unnamed.UnlockInfoProvider
import unnamed.Navigator2
import unnamed.UnlockSource
import unnamed.AdsLauncher
import unnamed.BitmapCache
import unnamed.PermissionRequester2
import unnamed.Router
import unnamed.LogUtils2

/**
 * 修图 Activity，提供解锁信息
 */
class ImageFixActivity : ContainerActivity(), UnlockInfoProvider {

    companion object {
        /**
         * 功能类型参数键
         */
        const val FUNCTION_TYPE_EXTRA = "FUNCTION_TYPE"

        /**
         * 图片资源参数键
         */
        const val IMAGE_SOURCE_EXTRA = "IMAGE_SOURCE"

        /**
         * 子功能类型参数键
         */
        const val CHILD_FUNCTION_TYPE_EXTRA = "CHILD_FUNCTION_TYPE"
    }

    /**
     * Set by showImageFragment, onImageUriSelected and onInitUI; it can be null after
     * onImageUriSelected when wrapping fails, and the activity then finishes.
     */
    var imageSource: ImageSource? = null
    var fragment: ImageFixFragment? = null
    /** 是否为默认来源（未经容器传入图片参数） */
    private var isDefaultSource: Boolean = true
    /** onCreate 时获取的调用 id，onDestroy 时用它回传结果 */
    private var logTag: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The key read here is kept until onDestroy, where it addresses the result; if it is null,
        // no result is sent.
        logTag = Navigator2.getNavigatorKey(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        // The shared operations list is also cleared at the start of onInitUI, so it is empty both
        // when a screen starts and after it is destroyed.
        ImageFixDelegate.operations.clear()
        ImageFixFragment.setCurrent(null)
        // Code -8 is sent on every destroy that has a key, whether or not an image was edited.
        logTag?.let { Router.sendResult(it, Response2.ofCode(-8)) }
    }

    override fun clearRestoreData() {
        super.clearRestoreData()
        // Removes both stores that tryRestoreDraft reads, the origin uri under "restoreOrigin" and
        // the "if_cache" cache, so a later restore attempt finds nothing.
        BitmapCache.getDefault().remove("restoreOrigin")
        BitmapCache.create("if_cache").clear()
    }

    override fun needsUnlock(): Boolean = true

    override fun getUnlockSource(): UnlockSource = UnlockSource.FixImage
    override fun getFunctionName(): String = "修图"
    /**
     * True unless onInitUI received an image through the routing parameters.
     */
    override fun isPrimary(): Boolean = isDefaultSource

    override fun getTargetClass() = ImageFixActivity::class.java

    override fun saveRestoreTarget() {
        // The fragment saves its own data before super records the restore target.
        fragment?.saveRestoreData()
        super.saveRestoreTarget()
    }

    /**
     * 请求权限，结果交给 [onPermissionsResult]
     */
    private fun requestPermission() {
        PermissionRequester2.request(this, ::onPermissionsResult)
    }

    /**
     * 获取子功能类型
     */
    private fun getChildFunctionType(): Int? {
        // -1 is the absent marker and becomes null, so a real child type of -1 cannot be passed
        // through.
        val type = intent.getIntExtra(CHILD_FUNCTION_TYPE_EXTRA, -1)
        return if (type == -1) null else type
    }

    /**
     * 获取功能类型
     */
    private fun getFunctionType(): Int {
        // Returns -1 when the extra is absent; the value goes to the fragment unchanged.
        return intent.getIntExtra(FUNCTION_TYPE_EXTRA, -1)
    }

    /**
     * 获取搜索素材参数
     */
    private fun getSearchMaterial(): Parcelable? {
        return IntentCompat.getParcelableExtra(
            intent,
            "Search_Material",
            Parcelable::class.java
        )
    }

    /**
     * 显示图片编辑Fragment
     *
     * @param source 图片资源
     */
    private fun showImageFragment(source: ImageSource) {
        this.imageSource = source
        // The second argument is false on this path; the routed-image path in onInitUI passes
        // true.
        fragment = ImageFixFragment.newInstance(
            source, false, getFunctionType(), getChildFunctionType(),
            getSearchMaterial()
        )

        fragment?.let {
            showFragment(it)
        }
        // Ads are launched only on this path, not after a draft restore or a routed image.
        AdsLauncher.showActivityAds(this)
    }

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        // The touch is still dispatched to the views, but its result is discarded and false is
        // always returned.
        super.dispatchTouchEvent(ev)

        // Each finger lift or cancelled gesture closes the fragment's open control panel, but only
        // while the fragment is attached.
        if (ev.actionMasked == MotionEvent.ACTION_UP || ev.actionMasked == MotionEvent.ACTION_CANCEL) {
            val isAdd = fragment?.isAdded ?: false
            if (isAdd) {
                fragment?.hideCurrentControllerPanel()
            }
        }
        return false
    }

    /**
     * 权限结果：已授权时先尝试恢复草稿，否则选图；未授权则结束
     */
    private fun onPermissionsResult(isPermitted: Boolean) {

        if (isPermitted) {
            val isRestore = tryRestoreDraft()
            if (!isRestore) {
                pickImage()
            }
        } else {
            finish()
        }
    }

    /**
     * 尝试恢复草稿
     */
    private fun tryRestoreDraft(): Boolean {
        try {
            // Used only for logging; the decision below reads the same extra again.
            val isRestore = intent.getBooleanExtra("restore", false)
            var isTwoPage: Boolean? = false
            val remoteRouting = intent?.extras?.let {
                BundleCompat.getParcelable(it, "cc_extra_remote_cc", RemoteRouting::class.java)
            }
            val params = remoteRouting?.params
            if (params != null && params.containsKey("restoreTwo")) {
                val rawTwoPage = params["restoreTwo"]
                try {
                    // A null value stays null; a non-Boolean value throws, and the flag keeps
                    // false.
                    isTwoPage = rawTwoPage as Boolean?
                } catch (e: ClassCastException) {
                    if (Router.isDebug()) {
                        Navigator2.logger.logError(e)
                        Router.logVerbose(
                            "get cc param from bundle failed: class cast failed! key=%s, returns defaultValue:$isTwoPage",
                            "restoreTwo"
                        )
                    }
                }
            }
            LogUtils2.log("恢复草稿", isRestore, isTwoPage == true)
            // Without the "restore" extra, a restore needs the routed "restoreTwo" flag to be
            // exactly true. For example, restore=false and restoreTwo="yes" fails the cast, leaves
            // false, clears draft data and returns false.
            if (!intent.getBooleanExtra("restore", false)) {
                var value: Boolean? = false
                val routing = intent?.extras?.let {
                    BundleCompat.getParcelable(it, "cc_extra_remote_cc", RemoteRouting::class.java)
                }
                val routingParams = routing?.params
                if (routingParams != null && routingParams.containsKey("restoreTwo")) {
                    val rawValue = routingParams["restoreTwo"]
                    try {
                        value = rawValue as Boolean?
                    } catch (e: ClassCastException) {
                        if (Router.isDebug()) {
                            Navigator2.logger.logError(e)
                            Router.logVerbose(
                                "get cc param from bundle failed: class cast failed! key=%s, returns defaultValue:$value",
                                "restoreTwo"
                            )
                        }
                    }
                }
                if (value != true) {
                    clearRestoreData()
                    return false
                }
            }
            LogUtils2.log("恢复草稿")
            // 恢复修图草稿
            val contextStack = BitmapCache.getDefault().getParcelable(
                getRestoreKey(),
                UndoRedoParcelableData.CREATOR, null
            )

            // The restore fails only when both the undo/redo stack and the origin uri are missing;
            // either one is enough to continue.
            if (contextStack == null) {
                val uri = BitmapCache.getDefault()
                    .getParcelable("restoreOrigin", Uri.CREATOR, null)
                if (uri == null) {
                    LogUtils2.log("恢复草稿", false)
                    // 两个数据都空，直接清理数据
                    clearRestoreData()
                    return false
                }
            }
            LogUtils2.log("恢复草稿", true)
            // On the permission path isDefaultSource is true, so false is passed; on the routed
            // path it is false, so true is passed.
            fragment = ImageFixFragment.newRestoreInstance(!isDefaultSource)
            fragment?.let {
                showFragment(it)
            }
            return true
        } catch (e: Exception) {
            clearRestoreData()
            return false
        }
    }

    private fun pickImage() {
        val activity = this
        // The callback receives null when nothing is chosen, and onImageUriSelected then finishes.
        activity.requestUri("image/*") { uri: Uri? ->
            // 返回选中的图片
            activity.onImageUriSelected(uri)
        }
    }

    private fun onImageUriSelected(uri: Uri?) {
        if (uri == null) {
            finish()
            return
        }
        // wrapSafely can return null for an unusable uri; that also ends the activity.
        val source = ImageSource.wrapSafely(uri)
        this.imageSource = source
        if (source != null) {
            showImageFragment(source)
        } else {
            finish()
        }
    }

    override fun onInitUI(savedInstanceState: Bundle?) {
        // Clears operations left by an earlier instance before any fragment is created.
        ImageFixDelegate.operations.clear()
        // 接收跨容器传入的图片参数
        val remoteRouting = intent?.extras?.let {
            BundleCompat.getParcelable(it, "cc_extra_remote_cc", RemoteRouting::class.java)
        }
        val params = remoteRouting?.params
        // Only the "ImageParcelableParameter" entry of the routed params is read; a missing bundle
        // or key leaves the image null.
        val imageParameter: Any? =
            if (params != null && params.containsKey("ImageParcelableParameter")) {
                params["ImageParcelableParameter"]
            } else {
                null
            }

        imageSource = if (imageParameter == null) null else
            ImageSource.wrapSafely(imageParameter)
        if (imageSource == null) {

            isDefaultSource = true
            // The unlock state is refreshed only for the default, non-routed entry.
            UnlockHelper.refresh()
            // 优先级1: 从Intent获取传入的图片资源
            var imageSource: ImageSource? = null
            val imageFromIntent = this.intent?.let { i ->
                IntentCompat.getParcelableExtra(
                    i,
                    IMAGE_SOURCE_EXTRA,
                    Parcelable::class.java
                )
            }
            if (imageFromIntent != null) {
                imageSource = ImageSource.wrapSafely(imageFromIntent)
            }

            // Order of sources: routed parameter first, then the IMAGE_SOURCE extra, then the
            // permission request leading to draft restore or picker.
            if (imageSource != null) {
                // 有传入图片，直接显示编辑界面
                showImageFragment(imageSource)
            } else {
                // 优先级2: 无传入图片，请求相册权限
                requestPermission()
            }
        } else {

            // The container sets up its own views before the page passed in is shown.
            initViews()
            // Set before tryRestoreDraft runs, so a restored fragment is created with true.
            isDefaultSource = false

            // 检查是否需要恢复草稿
            var isRestore: Boolean? = false
            val routing = intent?.extras?.let {
                BundleCompat.getParcelable(it, "cc_extra_remote_cc", RemoteRouting::class.java)
            }
            val routingParams = routing?.params
            if (routingParams != null && routingParams.containsKey("restoreTwo")) {
                val rawRestore = routingParams["restoreTwo"]
                try {
                    isRestore = rawRestore as Boolean?
                } catch (e: ClassCastException) {
                    if (Router.isDebug()) {
                        Navigator2.logger.logError(e)
                        Router.logVerbose(
                            "get cc param from bundle failed: class cast failed! key=%s, returns defaultValue:$isRestore",
                            "restoreTwo"
                        )
                    }
                }
            }
            // With restoreTwo true, a failed restore finishes the activity instead of showing the
            // routed image.
            if (isRestore == true) {
                // 尝试恢复草稿
                if (tryRestoreDraft()) {
                    // 成功恢复草稿
                    onContentReady()
                    return
                } else {
                    // 恢复失败，结束Activity
                    finish()
                    return
                }
            }
            // Reads the field filled from the routed parameter above.
            if (this.imageSource != null) {
                fragment = ImageFixFragment.newInstance(
                    this.imageSource!!,
                    true,
                    getFunctionType(),
                    getChildFunctionType(),
                    getSearchMaterial()
                )

                // Routed images open the fragment with the embedded flag true.
                showFragment(fragment!!)
            } else {
                finish()
            }
            onContentReady()
        }
    }
}
