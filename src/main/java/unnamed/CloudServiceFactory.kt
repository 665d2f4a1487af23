/*
 * Builds CloudManager instances that all share one OssStorage client, created on first use.
 */
package unnamed

import com.ralbenex.codeutils.AppUtils
import com.ralbenex.commont.jni.JniUtils
import com.ralbenex.telsatec.clound.CloudManager
import java.util.Objects

/**
 * 文件存储工厂
 */
class CloudServiceFactory : ServiceFactory {

    /**
     * Deferred so the app context and JNI key are read only when a client is first needed.
     */
    private val clientLazy = lazy { createCloudConfig() }

    /**
     * 创建云存储
     */
    private fun createCloudConfig(): OssStorage {
        // requireNonNull throws here if the native key is null, and that happens when client is
        // first read.
        return OssStorage(
            context = AppUtils.getApplication(),
            appId = Objects.requireNonNull(JniUtils.getAccKey()),
            bucket = "telsatec",
            endpoint = "https://oss-cn-shenzhen.aliyuncs.com",
            configKey = "cloud_auth_key",
            retrofitFactory = RetrofitFactory.instance::getRetrofit,
        )
    }

    /**
     * 获取OSS对象
     */
    val client: OssStorage
        get() = clientLazy.value

    /**
     * 创建OSS管理器
     */
    override fun create(baseUrl: String): CloudApi {
        return CloudManager(uuid = baseUrl, ossRepository = client)
    }

}
