/*
 * Holds two flags: full screen off and custom skip button shown by default.
 */
package unnamed

data class ADSSplashOSConfigBean(
    var splashIsFullScreen: Boolean = false,
    var splashIsShowCustomSkipBtn: Boolean = true
)
