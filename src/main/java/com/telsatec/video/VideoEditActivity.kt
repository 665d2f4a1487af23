/*
 * Hosts the video erase editor: it finds a video source in routing parameters or a plain intent
 * extra, falls back to a permission request and picker when none is found, and mounts
 * VideoEditFragment in the binding's container. onCreate sets up the adaptive UI owner and system
 * bars before onInitUI chooses the source. addEditFragment finishes the activity whenever the
 * source is null.
 */
package com.telsatec.video

import android.content.res.Configuration
import android.os.Bundle
import android.os.Parcelable
import androidx.core.content.IntentCompat
import androidx.core.os.BundleCompat
import androidx.core.view.WindowCompat
import com.ralbenex.commont.base.activity.ContainerActivity
import com.ralbenex.commont.base.windowadapter.currentOrientationValue
import com.ralbenex.commont.source.VideoSource
import com.ralbenex.routing.RemoteRouting
import unnamed.AdaptiveUiValuesOwner
import unnamed.AppFeatures
import unnamed.LogUtils2
import unnamed.Navigator2
import unnamed.PermissionRequester2
import unnamed.Router
import unnamed.ViewTreeUtils

class VideoEditActivity : ContainerActivity() {

    /**
     * Null until onCreate builds it, which is why onConfigurationChanged reaches it with a
     * null-checked call.
     */
    private var adaptiveUi: AdaptiveUiValuesOwner? = null

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        adaptiveUi?.dispatchValuesChanged(newConfig.currentOrientationValue())
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Starts from the current orientation and is attached to the binding root's view tree;
        // later orientation changes arrive through onConfigurationChanged.
        adaptiveUi = AdaptiveUiValuesOwner(resources.configuration.currentOrientationValue()).also { owner ->
            ViewTreeUtils.attach(getBinding().root, owner)
        }
        // A failure while configuring the insets controller is reported under a tag built from
        // this class's canonical name and does not stop creation.
        try {
            val windowInsetsController = currentInsetsController
                ?: WindowCompat.getInsetsController(window, window.decorView)
            windowInsetsController.apply {
                applyInsetsController(this)
                // Passing false requests light status bar icons, suited to a dark background.
                setAppearanceLightStatusBars(false)
            }
        } catch (e: Exception) {
            AppFeatures.reportException(e, "${javaClass.canonicalName}_withWindowInsetsController")
        }
    }

    override fun getPageTitle(): String {
        return "视频擦除"
    }

    override fun onInitUI(savedInstanceState: Bundle?) {
        // Started through routing: the source comes from the routing parameters
        var uri =
            if (Navigator2.getNavigatorKey(this) != null) {
                var parcelable: Parcelable? = null
                val routing = intent?.extras?.let { extras ->
                    BundleCompat.getParcelable(extras, "cc_extra_remote_cc", RemoteRouting::class.java)
                }
                val params = routing?.params
                // Only the ImageParcelableParameter entry is read. A missing key or a value that
                // is not Parcelable leaves the result null, and the cast error is logged only when
                // Router is in debug mode.
                if (params != null && params.containsKey("ImageParcelableParameter")) {
                    val value = params["ImageParcelableParameter"]
                    try {
                        parcelable = value as Parcelable?
                    } catch (e: ClassCastException) {
                        if (Router.isDebug()) {
                            Navigator2.logger.logError(e)
                            LogUtils2.logError(
                                String.format(
                                    "get cc param from bundle failed: class cast failed! key=%s, returns defaultValue:null",
                                    "ImageParcelableParameter"
                                )
                            )
                        }
                    }
                }
                parcelable
            } else {
                // Without a navigator key, the source comes from the VIDEO_SOURCE extra, the same
                // key that VideoEditFragment.newInstance uses for its argument.
                IntentCompat.getParcelableExtra(intent, VIDEO_SOURCE_KEY, Parcelable::class.java)
            }
        LogUtils2.log("test_", uri)

        if (uri == null) {
            pickVideoUri()
        } else {
            addEditFragment(uri)
        }
    }

    private fun pickVideoUri() {
        // If permission is denied, the activity finishes. If it is granted, a picker limited to
        // video types opens; a picked Uri is wrapped with VideoSource.create, and a null result
        // reaches addEditFragment, which finishes the activity.
        PermissionRequester2.request(this) {
            if (it) {
                requestUri("video/*") { uri ->
                    addEditFragment(uri?.let { picked -> VideoSource.create(picked) })
                }
            } else {
                finish()
            }
        }
    }

    private fun addEditFragment(uri: Parcelable?) {
        if (uri == null) {
            finish()
        } else {
            // The function type extra defaults to -1 when absent, and the fragment treats -1 as no
            // preselected tool.
            loadRootFragment(
                getBinding().container.id,
                VideoEditFragment.newInstance(uri, intent.getIntExtra(FUNCTION_TYPE_KEY, -1))
            )
        }
    }

    companion object {

        const val VIDEO_SOURCE_KEY = "VIDEO_SOURCE"
        const val FUNCTION_TYPE_KEY = "FUNCTION_TYPE"
    }
}
