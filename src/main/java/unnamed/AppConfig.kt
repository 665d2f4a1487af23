package unnamed

/** Build switches that pages check. */
object AppConfig {
    @JvmStatic
    fun isDebug(): Boolean = AppEnv.isDebug()

    @JvmStatic
    fun isDebugApk(): Boolean = AppEnv.isDebug()
}
