package unnamed

/** Layout switches of a splash ad slot. */
class SplashConfig {
    var isHideLogo: Boolean = false
    var isShowClose: Boolean = false
    var isFullScreenSkipBtn: Boolean = false
    var isShowCustomSkipBtn: Boolean = false
}
