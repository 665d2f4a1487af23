package unnamed

import android.content.Context
import android.os.Bundle
import com.umeng.analytics.MobclickAgent

/**
 * Sends the app's analytics events to Umeng once Umeng is initialised; installed as the delegate of
 * [SafeBundleWriter] by [AppModuleInitializer.initAnalytics].
 */
class UmengInitTask(context: Context) : EventTracker() {
    private val context: Context = context.applicationContext ?: context

    /** Umeng counts a page from its start to its end, so the last screen ends when the next one starts. */
    private var currentScreen: String? = null

    override fun logEvent(event: String, params: Bundle) {
        val map = HashMap<String, Any>()
        for (key in params.keySet()) {
            params.get(key)?.let { map[key] = it }
        }
        MobclickAgent.onEventObject(context, event, map)
    }

    override fun logException(exception: Throwable) {
        MobclickAgent.reportError(context, exception)
    }

    override fun logScreen(className: String) {
        currentScreen?.let { MobclickAgent.onPageEnd(it) }
        currentScreen = className
        MobclickAgent.onPageStart(className)
    }

    override fun setTag(key: String, value: String) {
        MobclickAgent.userProfile(key, value)
    }

    override fun setUserId(name: String) {
        MobclickAgent.onProfileSignIn(name)
    }

    override fun setUserProperty(key: String, value: String) {
        MobclickAgent.userProfile(key, value)
    }
}
