/*
 * Hosts the beautify editor fragment and decides at startup which image it opens: a saved editing
 * session, an image passed in the intent or a remote-routing bundle, or one picked through a URI
 * callback. onCreate reads and clamps the function order from the intent, and a restored session
 * can overwrite it; the value sets the page title and is passed to the fragment. saveRestoreTarget
 * stores the fragment's operate task in BitmapCache and its extra data in MMKV under keys built
 * from getRestoreKey(), and onInitUI reads both back when restoring. clearRestoreData removes
 * them, and onDestroy resets the shared BeautifyOperateStack.
 */
package com.ralbenex.bodybeautify

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Parcelable
import androidx.core.content.IntentCompat
import androidx.core.os.BundleCompat
import androidx.lifecycle.lifecycleScope
import com.ralbenex.bodybeautify.stack.OperateExtraData
import com.ralbenex.bodybeautify.stack.OperateParcelableTask
import com.ralbenex.commont.base.activity.ContainerActivity
import com.ralbenex.commont.source.ImageSource
import com.ralbenex.commont.unlock.UnlockHelper
import com.ralbenex.routing.RemoteRouting
import com.tencent.mmkv.MMKV
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import unnamed.AdsLauncher
import unnamed.AppFeatures
import unnamed.BeautifyOperateStack
import unnamed.BeautyParamsController
import unnamed.BitmapCache
import unnamed.FURenderInitHelper
import unnamed.LogHelper
import unnamed.Logger
import unnamed.Navigator2
import unnamed.UnlockInfoProvider
import unnamed.UnlockSource

class BodyBeautifyActivity : ContainerActivity(), UnlockInfoProvider {
    var fragment: BodyBeautifyFragment? = null

    /**
     * 功能顺序：0 = 人像美容，1 = 身材精修（默认人像美容）
     */
    private var functionOrder: Int = 0

    /** 是否直接启动，默认是 */
    private var directLaunch: Boolean = true

    override fun needsUnlock(): Boolean = true
    /**
     * Reports directLaunch, which onInitUI sets to true only when Navigator2 returns no navigator
     * key.
     */
    override fun isPrimary(): Boolean = directLaunch

    override fun getTargetClass(): Class<*> = BodyBeautifyActivity::class.java

    /**
     * Extra data gets its own key, built from the restore key, so it is stored apart from the task
     * that BitmapCache keeps under the plain restore key.
     */
    val extraStorageKey: String
        get() = getRestoreKey() + "_extra"


    override fun clearRestoreData() {
        // The key is captured before the superclass clears its data, so the MMKV entry removed
        // matches the key in effect when this method was called.
        val tmpExtraKey = extraStorageKey
        super.clearRestoreData()
        MMKV.defaultMMKV().remove(tmpExtraKey)
    }

    override fun saveRestoreTarget() {
        // Does nothing while no fragment is set, and any exception is reported rather than thrown,
        // so a failed save never interrupts the caller. The target class is recorded under the
        // unexpected key only while restoring.
        try {
            fragment?.let {
                val task = it.createOperateTask()
                BitmapCache.getDefault().putParcelable(getRestoreKey(), task)
                MMKV.defaultMMKV().putBoolean(getRestoreKey(), true)

                //put extra
                val tmpExtra = it.createOperateExtraData()
                MMKV.defaultMMKV().encode(extraStorageKey, tmpExtra)
                val tempTarget = getTargetClass()
                if (isRestoring) {
                    BitmapCache.getDefault().putClass(getUnexpectedKey(), tempTarget)
                }

            }
        } catch (error: Exception) {
            AppFeatures.reportException(error)
        }

    }

    /**
     * A null intent yields defaultValue.
     */
    fun getIntExtraOrDefault(intent: Intent?, key: String, defaultValue: Int): Int {
        return intent?.getIntExtra(key, defaultValue) ?: defaultValue
    }

    /**
     * Any value other than 1, including negatives, becomes 0; for example 2 gives 0.
     */
    fun clampFunctionOrder(order: Int): Int {
        return if (order == 1) 1 else 0
    }

    fun showFragment(source: Parcelable?, isLoad: Boolean = false) {
        // Without FUNCTION_TYPE_KEY in the intent the fragment receives -1. The current
        // functionOrder is passed along, so a restored order must be set before this call.
        val functionType = getIntExtraOrDefault(getIntent(), FUNCTION_TYPE_KEY, -1)

        val newFragment = BodyBeautifyFragment.newInstance(
            source, isLoad, functionType,
            intent?.let { IntentCompat.getParcelableExtra(it, "Search_Material", Parcelable::class.java) },
            functionOrder
        )
        // Kept so that saveRestoreTarget can ask this fragment for its task and extra data.
        fragment = newFragment
        showFragment(newFragment)
    }

    override fun getUnlockSource(): UnlockSource {
        return UnlockSource.PortraitBeauty
    }


    override fun onInitUI(bundle: Bundle?) {
        val source = Navigator2.getNavigatorKey(this@BodyBeautifyActivity)
        directLaunch = source == null
        if (directLaunch) {
            UnlockHelper.refresh()
        }

        // Runs on the IO dispatcher; initViews and the rest of setup continue without waiting for
        // it.
        lifecycleScope.launch(Dispatchers.IO) {
            BeautyParamsController.config.setSource("origin")
            FURenderInitHelper.initLibraryCatching(applicationContext)
        }


        initViews()

        val extra = intent?.extras?.let { BundleCompat.getParcelable(it, "cc_extra_remote_cc", RemoteRouting::class.java) }
        // The remote-routing param is used first. If it is missing or null, the elvis falls back
        // to the IMAGE_SOURCE_KEY extra.
        val careMeV2 = extra?.params?.let { params ->
            if (params.containsKey("ImageParcelableParameter")) {
                params["ImageParcelableParameter"]
            } else {
                null
            }
        } ?: IntentCompat.getParcelableExtra(intent, IMAGE_SOURCE_KEY, Parcelable::class.java)

        // 恢复上次的编辑：跳过选图，直接进入编辑界面
        var shouldRestore = intent.getBooleanExtra("restore", false)
        // Without the "restore" extra, a navigated launch can still request a restore through
        // "restoreTwo". A non-Boolean value throws ClassCastException, which is caught and leaves
        // restoreTwo false.
        if (!shouldRestore && source != null) {
            var restoreTwo: Boolean? = false
            val restoreParams = extra?.params
            if (restoreParams != null && restoreParams.containsKey("restoreTwo")) {
                val restoreValue = restoreParams["restoreTwo"]
                try {
                    restoreTwo = restoreValue as Boolean?
                } catch (e: ClassCastException) {
                    if (LogHelper.isDebug()) {
                        Navigator2.logger.logError(e)
                        LogHelper.error(
                            "get cc param from bundle failed: class cast failed! key=%s, returns defaultValue:$restoreTwo",
                            "restoreTwo"
                        )
                    }
                }
            }
            shouldRestore = restoreTwo == true
        }

        // Restoring needs a saved task with a non-null uri. Otherwise, or on any exception, setup
        // falls through to a fresh start.
        if (shouldRestore) {
            try {
                val tempTask = BitmapCache.getDefault().getParcelable(getRestoreKey(), OperateParcelableTask.CREATOR)
                Logger.debug("ljs", "hahahahahahahaha!!! task $tempTask")
                val originUri = tempTask?.uri
                if (originUri != null) {
                    Logger.debug("ljs", "hahahahahahahaha!!!")

                    // restore extra parameters
                    val tmpExtra = MMKV.defaultMMKV().decodeParcelable(extraStorageKey, OperateExtraData::class.java)
                    if (tmpExtra != null) {
                        // The restored order is clamped and written back to the intent, so the
                        // fragment and page title both use it.
                        val newOrder = clampFunctionOrder(tmpExtra.getInt(FUNCTION_ORDER_KEY, 0))
                        if (newOrder != functionOrder) {
                            functionOrder = newOrder
                            intent?.putExtra(FUNCTION_ORDER_KEY, functionOrder)
                        }


                    }

                    showFragment(ImageSource.wrap(originUri), true)
                    // Returning here skips the cache clear below, so a restored session keeps its
                    // operate stack.
                    return
                }
            } catch (e: Exception) {
                if (AppFeatures.isDebugBuildCached()) e.printStackTrace()
            }
        }

        // Only a fresh start clears the operate cache.
        BeautifyOperateStack.getInstance().cache.clear()
        // When wrapSafely yields null, the user picks an image through the URI callback instead.
        val imageParcelableParameter = ImageSource.wrapSafely(careMeV2)
        if (imageParcelableParameter != null) {
            Logger.debug("ljs", "sourcesourcesourcesourcesource")
            showFragment(imageParcelableParameter)
            return
        }

        this.registerUriCallback { uri: Uri? ->
            if (uri != null) {
                showFragment(uri)
                AdsLauncher.showActivityAds(this@BodyBeautifyActivity)
            } else {
                finish()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // For example, FUNCTION_ORDER 5 becomes 0 and is written back, so later reads of the
        // intent see the clamped value.
        functionOrder = clampFunctionOrder(getIntExtraOrDefault(intent, FUNCTION_ORDER_KEY, 0))
        intent?.putExtra(FUNCTION_ORDER_KEY, functionOrder)
    }

    override fun getFunctionName(): String = getPageTitle()

    /**
     * getFunctionName returns this same title, so both follow functionOrder.
     */
    override fun getPageTitle(): String = if (functionOrder == 1) {
        "身材精修"
    } else {
        "人像美容"
    }

    override fun onDestroy() {
        super.onDestroy()
        // Resets the shared operate stack after the superclass has finished its own teardown.
        BeautifyOperateStack.reset(true)
    }

    companion object {
        const val IMAGE_SOURCE_KEY = "IMAGE_SOURCE"
        const val FUNCTION_TYPE_KEY = "FUNCTION_TYPE"
        const val FUNCTION_ORDER_KEY = "FUNCTION_ORDER"
    }


}
