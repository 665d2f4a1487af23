/*
 * Maps each splash mode Int to a SplashMode holding SplashLaunchConfig.getModeTime(mode).
 */
package unnamed

import io.reactivex.rxjava3.functions.Function

class IntToLongConverter(
    private val splashLaunchMode: SplashLaunchConfig
) : Function<Int, SplashMode> {
    override fun apply(mode: Int): SplashMode = SplashMode(splashLaunchMode.getModeTime(mode))
}
