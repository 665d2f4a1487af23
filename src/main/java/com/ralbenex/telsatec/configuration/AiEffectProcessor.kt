package com.ralbenex.telsatec.configuration

import retrofit2.http.GET
import retrofit2.http.Query
import unnamed.AppFeatures
import unnamed.RetrofitFactory

/**
 * Query values use encoded = true, so Retrofit sends them unescaped and they must already be
 * URL-safe. Defaults are evaluated per call, so channelCode() runs on every request.
 */
interface AiEffectProcessor {
    /**
     * 获取云端配置信息
     *
     * @param appName 默认值 telsatec
     * @param os 默认值 android
     * @param channel 渠道号
     *
     * @return 业务请求响应CloudConfiguration
     */
    @GET("appConfig/findJson")
    suspend fun getCloudConfigurationAsync(
        @Query("appName", encoded = true) appName: String = "telsatec",
        @Query("os", encoded = true) os: String = "android",
        @Query("channel", encoded = true) channel: String = channelCode()
    ): CloudConfiguration?

    /**
     * 获取云端配置信息2
     *
     * @param appName 默认值 telsatec
     * @param os 默认值 android
     * @param channel 渠道号
     * @param region 默认值 domestic
     *
     * @return 业务请求响应CloudConfiguration2
     */
    @GET("appConfig/json/findConfigJson")
    suspend fun getCloudConfiguration2(
        @Query("appName", encoded = true) appName: String = "telsatec",
        @Query("os", encoded = true) os: String = "android",
        @Query("channel", encoded = true) channel: String = channelCode(),
        @Query("region", encoded = true) region: String = "domestic"
    ): CloudConfiguration2?

    /** The configuration CloudConfigurationInitializer reads; a missing answer fails. */
    suspend fun fetchCloudConfiguration(): CloudConfiguration = checkNotNull(getCloudConfigurationAsync())

    /** The switch configuration CloudConfigurationInitializer reads; a missing answer fails. */
    suspend fun fetchCloudConfigurationV2(): CloudConfiguration2 = checkNotNull(getCloudConfiguration2())

    companion object {
        const val BASE_URL = "https://config.photoapp.example/"

        /** The service, built on first use. */
        val instance: AiEffectProcessor by lazy { create() }

        fun create(): AiEffectProcessor {
            return RetrofitFactory
                .getRetrofit(BASE_URL)
                .create(AiEffectProcessor::class.java)
        }

        // Only the domestic variant rewrites channels. "huawei" and "umeng" match
        // case-insensitively, and anything else passes through unchanged.
        private fun mapChannel(channel: String): String {
            if (!AppFeatures.isDomestic()) return channel
            return when {
                channel.equals("huawei", ignoreCase = true) -> "8"
                channel.equals("umeng", ignoreCase = true) -> "2"
                else -> channel
            }
        }

        fun channelCode(): String {
            val channel = mapChannel(AppFeatures.getDeviceBrand())
            // An "unknown" brand result is replaced by the build config's isQq value.
            return if ("unknown" != channel) {
                channel
            } else {
                AppFeatures.getBuildConfig().flavorChannel
            }
        }
    }
}
