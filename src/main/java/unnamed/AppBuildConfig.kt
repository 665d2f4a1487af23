package unnamed

/**
 * 描述构建时的静态配置信息，便于在运行时读取包名、版本号与构建类型等。
 *
 */
data class AppBuildConfig(
    /** 是否为 debug 构建 */
    val debug: Boolean,
    /** 应用包名，例如 com.example.app */
    val applicationId: String,
    /** 构建类型字符串，例如 "debug"/"release" */
    val buildType: String,
    /** 由构建系统注入的 FLAVOR 字符串 */
    val flavor: String,
    /** 构建时的版本号（整型） */
    val versionCode: Int,
    /** 用户可读的版本名 */
    val versionName: String,
    /** 地区标识 */
    val flavorRegion: String,
    /** 渠道标识 */
    val flavorChannel: String
) {
    /**
     * The labels use constant-style names such as APPLICATION_ID and FLAVOR_region, not the
     * property names, so this output differs from the generated data-class format.
     */
    override fun toString(): String =
        "AppBuildConfig(DEBUG=$debug, APPLICATION_ID='$applicationId', BUILD_TYPE='$buildType', FLAVOR='$flavor', VERSION_CODE=$versionCode, VERSION_NAME='$versionName', FLAVOR_region='$flavorRegion', FLAVOR_channel='$flavorChannel')"
}
