/*
 * Sets up the app's account, analytics and sharing SDKs and acts as the app lifecycle module.
 * initAccountSdk stores the Application, stamps launchId, loads the account helper by reflection
 * and builds the SessionTracker instance. preInit and initAnalytics then configure Umeng and the
 * share platforms. preInit reads appContext, so it depends on initAccountSdk having run first.
 */
package unnamed

import android.app.Application
import android.content.pm.PackageManager
import android.util.Log
import android.widget.ImageView
import com.ralbenex.accountaervice.net.ServerV2API
import com.ralbenex.codeutils.AppUtils
import com.ralbenex.commont.jni.JniUtils
import com.umeng.analytics.MobclickAgent
import com.umeng.commonsdk.UMConfigure
import com.umeng.socialize.PlatformConfig

object AppModuleInitializer : AppLifecycleModule, LifecycleCallbacks2 {

    /**
     * Decimal string of the current epoch milliseconds; null until initAccountSdk runs.
     */
    @JvmField var launchId: String? = null

    /**
     * Fetched once, when the object is first touched; initAnalytics makes the same native call
     * again for WeChat.
     */
    @JvmField
    val jniKey = JniUtils.fetchToken()

    /**
     * Stays null if the helper class cannot be found, accessed or instantiated.
     */
    @JvmField
    var accountHelper: AccountProvider? = null

    var appContext: Application? = null

    fun initAccountSdk(application: Application) {
        appContext = application
        launchId = System.currentTimeMillis().toString() + ""
        try {
            // The helper is loaded by name, so it is only needed at runtime; each caught failure
            // just prints the trace and leaves accountHelper as it was.
            val cls = Class.forName("com.ralbenex.account.huawei.HuaweiHelper")
            val obj = cls.newInstance()
            accountHelper = obj as AccountProvider
        } catch (e: ClassNotFoundException) {
            e.printStackTrace()
        } catch (e: IllegalAccessException) {
            e.printStackTrace()
        } catch (e: InstantiationException) {
            e.printStackTrace()
        }

        // The account SDK takes its app id from the native key store; where that gives no key, the builder refuses
        // and the SDK stays unset, as accountHelper does above.
        try { SessionTracker.getInstance().newBuilder().run {
            setFlag(AppFeatures.isDebugBuildCached())
            setAppId(JniUtils.getAccKey())

            if (AppFeatures.isDebugBuildCached()){
                // the "umeng" channel is reported as "qq" in test builds
                var p = AppFeatures.getDeviceBrand()
                if (p == "umeng") p = "qq"
                setClientId(p)
            }else{
                setClientId(AppFeatures.getDeviceBrand())
            }
            build()
        } } catch (e: IllegalStateException) {
            e.printStackTrace()
        }


        // Only debug builds route ServerV2API errors to logcat.
        if (AppFeatures.isDebugBuildCached()) {
            ServerV2API.logListener = ::logServerError
        }
    }

    /**
     * A null argument logs the text "null", since Any?.toString() handles null.
     */
    private fun logServerError(o: Any?){
        Log.e("ServerV2API", o.toString())
    }

    /**
     * Returns "" on any exception, such as a missing metaData bundle, but null if the bundle
     * exists without the key.
     */
    @JvmStatic
    fun getUmengChannel(): String? {
        val app = getApplication()
        try {
            val info = app.packageManager.getApplicationInfo(app.packageName, PackageManager.GET_META_DATA)
            return info.metaData.getString("UMENG_CHANNEL")
        } catch (e: Exception) {
        }
        return ""
    }

    override fun getApplication(): Application {
        // Falls back to AppUtils' application until initAccountSdk has stored one.
        return appContext ?: AppUtils.getApplication()
    }

    override fun isEnabled(): Boolean {
        return EffectSettings.mainAIEntry
    }

    override fun preInit(application: Application) {
        UMConfigure.setLogEnabled(AppFeatures.isDebugBuildCached())
        // Uses the stored appContext rather than the parameter.
        UMConfigure.preInit(appContext, null, null)
    }

    override fun initAnalytics(application: Application) {
        UMConfigure.init(application, UMConfigure.DEVICE_TYPE_PHONE, "")
        // Share-platform keys are registered only for non-premium users.
        if (!AppFeatures.isPremiumUser()) {
            PlatformConfig.setWeixin(JniUtils.fetchToken(), JniUtils.fetchWskToken())
            PlatformConfig.setQQZone(JniUtils.fetchKey(), JniUtils.fetchSecret())
        }
        // The authority is the application id plus ".fileprovider", for example "a.b" becomes
        // "a.b.fileprovider".
        PlatformConfig.setQQFileProvider(AppFeatures.getBuildConfig().applicationId + ".fileprovider")
        PlatformConfig.setWXFileProvider(AppFeatures.getBuildConfig().applicationId + ".fileprovider")

        // 开启获取进程号
        UMConfigure.setProcessEvent(true)
        MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.AUTO)   // 页面采集，自动
        SafeBundleWriter.INSTANCE.delegate = UmengInitTask(application)

        // Runs last, after Umeng, the share platforms and the bundle-writer delegate are set.
        SessionTracker.init(application)
    }


    /**
     * These overrides only forward to the named interface's default implementation.
     */
    override fun onStart() {
        super<LifecycleCallbacks2>.onStart()
    }

    override fun onStop() {
        super<LifecycleCallbacks2>.onStop()
    }

    override fun getIconButtonItem(): IconButtonItem? {
        return super<AppLifecycleModule>.getIconButtonItem()
    }

    override fun bindImage(view: ImageView) {
        super<AppLifecycleModule>.bindImage(view)
    }

    /**
     * getSizeMap hands out this live map, so every caller reads and writes the same entries.
     */
    private val sizeMap: MutableMap<Int, Float> = mutableMapOf()

    fun getSizeMap(): MutableMap<Int, Float> {
        return sizeMap
    }
}
