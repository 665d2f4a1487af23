/*
 * Keeps one process-wide tracker that reports enabled state, version name, flavor and channel from
 * its current config. Loading the companion installs an AccountDataStore delegate on
 * DataMeterProxy. init, run once, agrees to privacy through JniLib and can save a
 * "manufacturer|model" string. Configs are replaced through newBuilder and build, whose callback
 * stores the finished config on the singleton. A LiveData counter acts as a change signal: reset
 * clears the stored data and bumps it, and lifecycle-aware observers react to it.
 */
package unnamed

import android.content.Context
import android.os.Build
import androidx.annotation.AnyThread
import androidx.annotation.MainThread
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import com.ralbenex.accountaervice.JniLib
import kotlin.jvm.JvmStatic

class SessionTracker private constructor() : ChannelInfo {
    private var config = ImmutableInitConfig()

    companion object {
        init {
            DataMeterProxy.INSTANCE.setDelegate(AccountDataStore())
        }

        @JvmStatic
        fun init(context: Context) {
            // Only the first call does any work, and later calls return at once.
            if (!initialized) {
                initialized = true
                JniLib.agreeToPrivacy(context)
                val proxy = DataMeterProxy.INSTANCE
                // The model is saved only when enterAppCount is 1 or 4 and nothing non-empty is
                // stored yet. For example, a count of 4 with an empty stored model saves
                // "Maker|Model".
                if (proxy.enterAppCount == 1 || proxy.enterAppCount == 4) {
                    val deviceModel: CharSequence? = proxy.getDeviceModel()
                    if (deviceModel != null && deviceModel.length != 0) {
                        return
                    }
                    proxy.saveDeviceModel(deviceManufacturer() + "|" + deviceModelName())
                }
            }
        }

        private var initialized = false

        private var instance: SessionTracker? = null

        fun createInstance() = SessionTracker().also {
            it.config = ImmutableInitConfig()
        }

        @JvmStatic
        fun getInstance(): SessionTracker = instance ?: synchronized(this) {
            instance ?: createInstance().also {
                instance = it
            }
        }

        fun deviceManufacturer(): String {
            return Build.MANUFACTURER
        }

        // Model name with all whitespace removed.
        fun deviceModelName(): String {
            val model = Build.MODEL ?: return ""
            // The pattern also matches empty runs, so every whitespace character goes, turning
            // "Pixel 7 Pro" into "Pixel7Pro".
            return Regex("\\s*").replace(model.trim(), "")
        }

        @JvmStatic
        inline fun build(task: ClientBuilder.() -> Unit): SessionTracker {
            val client = getInstance()
            with(client.newBuilder()) {
                task()
                return build()
            }
        }
    }

    /**
     * Only changes to this value matter, not its size, and it starts at Long.MIN_VALUE.
     */
    private val version = MutableLiveData(Long.MIN_VALUE)

    override fun isEnabled(): Boolean {
        return config.isEnabled()
    }

    override fun getVersionName(): String {
        return config.getVersionName()
    }

    override fun getFlavor(): String {
        return config.getFlavor()
    }

    override fun getChannel(): String {
        return config.getChannel()
    }

    fun reset() {
        DataMeterProxy.INSTANCE.clearAllData()
        bumpVersion()
    }

    fun newBuilder() = ClientBuilder(MutableInitConfig(config)) { newConfig ->
        apply {
            config = newConfig
        }
    }

    fun getVersion(): LiveData<Long> = version

    @AnyThread
    @PublishedApi
    internal fun bumpVersion() {
        val version = (version.value ?: Long.MIN_VALUE)
        // At Long.MAX_VALUE the counter wraps to Long.MIN_VALUE instead of overflowing, so it
        // keeps changing.
        val nextVersion = if (version == Long.MAX_VALUE) {
            Long.MIN_VALUE
        } else {
            version + 1
        }
        // postValue lets this run on any thread, with observers notified later on the main thread.
        this.version.postValue(nextVersion)
    }

    @MainThread
    fun observeVersion(owner: LifecycleOwner, observer: Observer<Long>) {
        version.observe(owner, observer)
    }

    @MainThread
    fun removeVersionObserver(observer: Observer<Long>) {
        version.removeObserver(observer)
    }
}
