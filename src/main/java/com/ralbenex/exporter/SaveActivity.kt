/*
 * Shows the image export screen. It turns routing extras into an image source and an export
 * request, then places an ExportImageFragment in the save container. onCreate first registers the
 * share launcher. It then takes the source from saved state under the "result" key. Without saved
 * state, a lifecycle coroutine reads the RemoteRouting params, wraps the URI, builds the request
 * and loads the fragment, and closes the page with a toast if any step fails. getFetchResult and
 * onSaveInstanceState both rely on source having been set by one of these paths.
 */
package com.ralbenex.exporter

import coil3.fetch.FetchResult
import android.content.Context
import android.content.Intent
import android.content.res.Resources
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.ui.unit.IntSize
import androidx.core.os.BundleCompat
import androidx.lifecycle.lifecycleScope
import com.ralbenex.commont.base.activity.BaseViewDataBindingActivity
import com.ralbenex.commont.source.ImageSource
import com.ralbenex.commont.unlock.UnlockHelper
import com.ralbenex.exporter.databinding.ActivitySaveBinding
import com.ralbenex.exporter.dialog.questionnaire.QuestionnaireDialog
import com.ralbenex.exporter.fragment.export.ExportImageFragment
import com.ralbenex.exporter.fragment.export.request.AigcInfo
import com.ralbenex.routing.RemoteRouting
import java.io.FileNotFoundException
import kotlinx.coroutines.launch
import unnamed.EffectSettings
import unnamed.ExportRequestUtils
import unnamed.ImageExportOwner
import unnamed.LogUtils2
import unnamed.Navigator2
import unnamed.Router
import unnamed.ShareHelper

class SaveActivity : BaseViewDataBindingActivity<ActivitySaveBinding>(), ImageExportOwner, ShareHelper.LauncherProvider {

    override fun getLayoutId(): Int = R.layout.activity_save

    @Throws(FileNotFoundException::class)
    override fun resolveUri(uri: Uri, context: Context): FetchResult? {
        // The explicit super<ImageExportOwner> selects that interface's default implementation.
        return super<ImageExportOwner>.resolveUri(uri, context)
    }

    /**
     * Passes straight through to the ImageExportOwner default, like resolveUri.
     */
    override fun toImageResult(bitmap: Bitmap, res: Resources): FetchResult {
        return super<ImageExportOwner>.toImageResult(bitmap, res)
    }

    /**
     * Being inline with a reified T lets the typed API 33+ overload receive T::class.java. Older
     * releases fall back to the deprecated untyped getParcelable, which infers T from the call
     * site.
     */
    inline fun <reified T : Parcelable> getParcelableCompat(bundle: Bundle, key: String): T? {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // Android 13 及以上
            bundle.getParcelable(key, T::class.java)
        } else {
            @Suppress("DEPRECATION")
            bundle.getParcelable(key)
        }
    }


    /**
     * Assigned only in onCreate. registerForActivityResult has to run before the activity reaches
     * STARTED, so accessing this property before onCreate throws
     * UninitializedPropertyAccessException.
     */
    override lateinit var shareLauncher: ActivityResultLauncher<Intent>

    @Throws(FileNotFoundException::class)
    override suspend fun getFetchResult(size: IntSize): FetchResult? {
        // size is not used here. requireNotNull throws IllegalArgumentException if source has
        // no uri or it cannot be resolved, and reading source before it is assigned throws as
        // well.
        return requireNotNull(resolveUri(requireNotNull(source.uri), this))
    }

    override fun getPageTitle(): String {
        return "保存页面"
    }

    /**
     * Nothing is built here. Content appears only when the onCreate coroutine calls
     * loadRootFragment.
     */
    override fun onInitUI(bundle: Bundle?) {}

    /**
     * Set either from saved state or, after onCreate returns, from the coroutine. It stays unset
     * when the coroutine finishes the page early.
     */
    private lateinit var source: ImageSource

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The callback runs after the share target returns, whatever the result code.
        shareLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
            //显示问卷
            if (QuestionnaireDialog.showIfNeeded(this)) return@registerForActivityResult
            if (EffectSettings.reviewAppSwitch) {
                UnlockHelper.requestReview(this) {}
            }
        }
        // Only a recreated activity can yield a source here. A fresh launch always takes the
        // routing path below.
        val t = if (savedInstanceState != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                // Android 13 及以上
                savedInstanceState.getParcelable("result", ImageSource::class.java)
            } else {
                @Suppress("DEPRECATION")
                savedInstanceState.getParcelable("result")
            }
        } else null

        // On the restored path only source is assigned. No request is built and no fragment is
        // loaded in this method.
        if (t != null) {
            source = t
        } else {
            // 从路由参数中读取图片并创建导出请求
            lifecycleScope.launch {
                // Evaluates to null when extras, the RemoteRouting parcelable, its params or the
                // UriParcelableParameter key is missing. It is not cast to a specific type here.
                val uri =
                    intent?.extras?.let { BundleCompat.getParcelable(it, "cc_extra_remote_cc",
                        RemoteRouting::class.java) }
                        ?.let { remote ->
                        remote.params?.run {
                            if (containsKey("UriParcelableParameter")) this["UriParcelableParameter"] else null
                        }
                    }
                // The same "cc_extra_remote_cc" parcelable is read again for each parameter below.
                val remoteRouting = intent?.extras?.let {
                    BundleCompat.getParcelable(
                        it,
                        "cc_extra_remote_cc",
                        RemoteRouting::class.java
                    )
                }
                val key = "ORIGiN_URI"
                // Null when there is no routing, the key is absent, or the value is not a Uri. The
                // ClassCastException is swallowed and is logged only when Router.isDebug() is
                // true.
                val result = remoteRouting?.params?.let { params ->
                    if (!params.containsKey(key)) {
                        null
                    } else {
                        try {
                            params[key] as Uri?
                        } catch (cce: ClassCastException) {
                            if (Router.isDebug()) {
                                Navigator2.logger.logError(cce)
                                Router.logVerbose(
                                    "get cc param from bundle failed: class cast failed! key=%s, returns defaultValue:null",
                                    key
                                )
                            }
                            null
                        }
                    }
                }
                // Falls back to an empty string in every missing case. That covers no routing, no
                // params, an absent key, a null value via the trailing elvis, and a non-String
                // value via the catch.
                val fromcomponent = intent?.extras?.let {
                    BundleCompat.getParcelable(
                        it,
                        "cc_extra_remote_cc",
                        RemoteRouting::class.java
                    )
                }?.params?.let { params ->
                    if (!params.containsKey("FromComponentParameter")) {
                        ""
                    } else {
                        try {
                            params["FromComponentParameter"] as String?
                        } catch (cce: ClassCastException) {
                            if (Router.isDebug()) {
                                Navigator2.logger.logError(cce)
                                Router.logVerbose(
                                    "get cc param from bundle failed: class cast failed! key=%s, returns defaultValue:",
                                    "FromComponentParameter"
                                )
                            }
                            ""
                        }
                    }
                } ?: ""

                // Null unless the params hold an AigcInfo under AIGCParameter. A wrong type is
                // caught the same way as ORIGiN_URI.
                val aigcinfo = intent?.extras?.let {
                    BundleCompat.getParcelable(
                        it,
                        "cc_extra_remote_cc",
                        RemoteRouting::class.java
                    )
                }?.params?.let { params ->
                    if (!params.containsKey("AIGCParameter")) {
                        null
                    } else {
                        try {
                            params["AIGCParameter"] as AigcInfo?
                        } catch (cce: ClassCastException) {
                            if (Router.isDebug()) {
                                Navigator2.logger.logError(cce)
                                Router.logVerbose(
                                    "get cc param from bundle failed: class cast failed! key=%s, returns defaultValue:null",
                                    "AIGCParameter"
                                )
                            }
                            null
                        }
                    }
                }


                // A missing URI means there is nothing to export, so the page logs, toasts and
                // closes before any wrapping.
                if (uri == null) {
                    LogUtils2.error("SaveError result is null")
                    showToast("SaveError")
                    finish()
                    return@launch
                }

                // runCatching turns a throwing wrap into a failed Result, so the error branch
                // below can close the page instead of crashing the coroutine.
                val requestResult = kotlin.runCatching {
                    uri.let {
                        ImageSource.wrap(it)
                    }
                }

                // source is assigned only on success. On failure it stays unset and the next block
                // exits.
                if (requestResult.isSuccess) {
                    source = requestResult.getOrThrow()
                }

                requestResult.exceptionOrNull()?.let {
                    LogUtils2.error("SaveError result is null", it)
                    showToast("SaveError")
                    finish()
                    return@launch
                }

                // ImageSource.wrap(result) also runs inside runCatching, so a bad ORIGiN_URI ends
                // the page just like a failed request.
                val kotlinResult = kotlin.runCatching {
                    // isGiftVip follows aigcinfo exactly. With an AIGCParameter present it is
                    // true; without one, null is passed and isGiftVip is false. The wrapped
                    // ORIGiN_URI is null when no original URI was routed.
                    ExportRequestUtils.createRequest(
                        this@SaveActivity,
                        fromComponent = fromcomponent,
                        source,
                        result?.run {
                            ImageSource.wrap(
                                this
                            )
                        }, aigcinfo , isGiftVip = aigcinfo!= null)
                }

                if (kotlinResult.isSuccess) {
                    // The request is handed to the fragment only when creation succeeded. The
                    // fragment then goes into fl_save_container.
                    loadRootFragment(R.id.fl_save_container, ExportImageFragment.newInstance(kotlinResult.getOrThrow()))
                }

                kotlinResult.exceptionOrNull()
                    ?.let {
                        LogUtils2.error("SaveError result is null", it)
                        showToast("SaveError")
                        finish()
                        return@launch
                    }
            }
        }

    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Guarded because the coroutine may still be running, or may have finished on an error,
        // leaving source unset. Without this check, reading it would throw.
        if (::source.isInitialized) {
            outState.putParcelable("result", source)
        }
    }


    companion object {
        /**
         * Matches the literal "result" key used by onSaveInstanceState and the restore branch in
         * onCreate.
         */
        const val RESULT_KEY = "result"
    }

}
