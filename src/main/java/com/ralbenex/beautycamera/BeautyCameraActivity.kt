/*
 * Hosts the beauty camera fragment inside a container activity. At construction it touches
 * BeautyParamsController.config on an IO coroutine. onInitUI starts an IO job that sets the config
 * source and initialises the beauty SDK, and shows the fragment while that job runs. onCreate
 * styles the system bars, and onDestroy clears the pending path held in BeautyCameraSettings.
 */
package com.ralbenex.beautycamera

import android.os.Bundle
import androidx.core.view.ViewCompat
import androidx.core.view.WindowCompat
import androidx.lifecycle.lifecycleScope
import com.ralbenex.commont.base.activity.ContainerActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import unnamed.BeautyCameraSettings
import unnamed.BeautyParamsController
import unnamed.FURenderInitHelper
import unnamed.ProcessCoroutineScope
import unnamed.TimingLogger
import unnamed.reportException

class BeautyCameraActivity : ContainerActivity() {

    /**
     * The init block runs when the instance is constructed, ahead of onCreate and onInitUI, and it
     * uses ProcessCoroutineScope instead of lifecycleScope.
     */
    init {
        // 在 IO 线程提前访问参数管理器
        ProcessCoroutineScope.launch(Dispatchers.IO) {
            BeautyParamsController.config
        }
    }

    override fun getPageTitle(): String = "\u7f8e\u989c\u76f8\u673a"

    override fun onInitUI(savedInstanceState: Bundle?) {
        TimingLogger.logStep("BeautyCameraActivity onInitUI")

        // This job is not awaited, so showFragment below runs at once and the fragment may start
        // before setSource and SDK init finish.
        lifecycleScope.launch(Dispatchers.IO) {
            BeautyParamsController.config.setSource("origin")
            // 在IO线程中初始化美颜SDK
            FURenderInitHelper.initLibraryCatching(applicationContext)
        }

        TimingLogger.logStep("BeautyCameraActivity onInitUI")

        // 显示美颜相机页面
        showFragment(BeautyCameraFragment.newInstance())
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        try {
            // When ViewCompat returns null, WindowCompat builds a controller from the window
            // instead.
            val windowInsetsController = ViewCompat.getWindowInsetsController(window.decorView) ?: WindowCompat.getInsetsController(window, window.decorView)
            windowInsetsController.setupSystemBars()
            // Set after setupSystemBars so this status bar appearance wins over whatever it
            // applied.
            windowInsetsController.isAppearanceLightStatusBars = false
        }catch (e: Exception){
            reportException(e, "${this::class.java.canonicalName}_withWindowInsetsController")
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        BeautyCameraSettings.INSTANCE.clearPendingPath()
    }
}
