package unnamed

/**
 * Maps a stored splash mode Int to its SplashMode using getModeTime.
 */
class IntToLongConverter(
    private val splashLaunchMode: SplashLaunchConfig
) : ThrowingFunction<Int, SplashMode> {
    override fun apply(mode: Int): SplashMode = SplashMode(splashLaunchMode.getModeTime(mode))
}
