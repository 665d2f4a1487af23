package unnamed

/** Layout switches of a splash ad slot (AdSlotConfig.options). */
class SplashConfig(
    var isFullScreenSkipBtn: Boolean = false,
    var isShowCustomSkipBtn: Boolean = false,
    var isHideLogo: Boolean = false,
    var isShowClose: Boolean = false
)
