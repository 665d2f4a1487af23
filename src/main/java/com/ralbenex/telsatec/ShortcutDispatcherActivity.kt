/*
 * Routes app shortcut launches by the URI scheme of the incoming intent, and acts only on the
 * "discount" scheme. If this activity is the root of its task, it restarts the app's launcher
 * activity in a cleared task and passes a shortcut_type extra along. Otherwise it opens
 * DiscountPayActivity directly. The companion's launchFromShortcut checks that same extra in
 * whichever activity receives it, sets the HomeVipProxy flag and opens the discount page. If no
 * launch intent exists or starting it throws, the code falls back to opening DiscountPayActivity
 * here.
 */
package com.ralbenex.telsatec

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.ralbenex.account.subscribe.HomeVipProxy
import com.ralbenex.account.subscribe.discount.DiscountPayActivity
import com.ralbenex.commont.base.windowadapter.applyAutoOrientation
import unnamed.Logger3

/**
 * 快捷方式分发Activity
 * 
 * 根据 URI scheme 处理快捷方式点击事件
 */
class ShortcutDispatcherActivity : AppCompatActivity() {
    
    companion object {
        private const val TAG = "ShortcutDispatcher"
        /**
         * Extra key written by launchMainActivity and read through getShortcutType; "discount" is
         * the only value acted on.
         */
        const val SHORTCUT_TYPE_EXTRA = "shortcut_type"
        
        /**
         * 若 Activity 的 Intent 携带折扣快捷方式类型，则打开折扣支付页面
         * @param activity 当前Activity
         */
        fun launchFromShortcut(activity: Activity?) {
            // A null activity, a missing extra or any other value does nothing. HomeVipProxy is
            // flagged before the page is started.
            if (activity != null && getShortcutType(activity.intent) == "discount") {
                HomeVipProxy.setLaunchedFromShortcut(true)
                activity.startActivity(Intent(activity, DiscountPayActivity::class.java))
            }
        }
        
        /**
         * 获取快捷方式类型
         * @param intent Activity的Intent
         * @return 快捷方式类型，如果没有则返回null
         */
        fun getShortcutType(intent: Intent?): String? {
            // Both a null intent and an absent extra give null, so the comparison in
            // launchFromShortcut is false.
            return intent?.getStringExtra(SHORTCUT_TYPE_EXTRA)
        }
    }
    
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        applyAutoOrientation()
        handleShortcut()
    }
    
    /**
     * 处理快捷方式点击事件
     */
    private fun handleShortcut() {
        val uri = intent.data
        Logger3.d(TAG) { "Handling shortcut intent with URI: $uri" }
        
        if (uri != null) {
            // The scheme must equal "discount" exactly; any other scheme is logged and closes this
            // activity.
            when (uri.scheme) {
                "discount" -> {
                    // 折扣页面 - 根据是否是任务根节点决定处理方式
                    handleDiscountShortcut()
                }
                else -> {
                    Logger3.w(TAG) { "Unknown shortcut scheme: ${uri.scheme}" }
                    finish()
                }
            }
        }
    }
    
    /**
     * 处理折扣快捷方式
     */
    private fun handleDiscountShortcut() {
        // When true, no other activity of this task sits beneath, so the app's normal entry is
        // started first. When false, the payment page is stacked on the activities already
        // present.
        if (isTaskRoot) {
            // 如果是任务根节点，启动主Activity
            Logger3.d(TAG) { "Current activity is the root of the task, starting main launcher activity." }
            launchMainActivity()
        } else {
            // 如果不是任务根节点，直接启动折扣支付页面
            Logger3.d(TAG) { "Current activity is not the root of the task, starting DiscountPayActivity directly." }
            startActivity(Intent(this, DiscountPayActivity::class.java))
            finish()
        }
    }
    
    /**
     * 启动主Activity
     */
    private fun launchMainActivity() {
        try {
            // 获取主Launcher Activity
            val launchIntent = packageManager.getLaunchIntentForPackage(packageName)
            Logger3.d(TAG) { "Launch intent for package $packageName: $launchIntent" }
            
            if (launchIntent != null) {
                // 设置Intent Flags
                launchIntent.apply {
                    // NEW_TASK with CLEAR_TASK empties the target task before the launcher
                    // activity starts, so that activity becomes the root. The extra is what
                    // launchFromShortcut looks for there.
                    addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                    putExtra(SHORTCUT_TYPE_EXTRA, "discount") // 传递快捷方式类型到主Activity
                }
                
                startActivity(launchIntent)
                finish()
            } else {
                // 降级处理：直接启动折扣支付页面
                startActivity(Intent(this, DiscountPayActivity::class.java))
                finish()
            }
        } catch (e: Exception) {
            Logger3.e(TAG, "Error starting main launcher activity: ${e.message}", e)
            // 降级处理：直接启动折扣支付页面
            startActivity(Intent(this, DiscountPayActivity::class.java))
            finish()
        }
    }
}
