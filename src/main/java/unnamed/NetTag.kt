package unnamed

/** The network tag a page hands its content through [LocalProvider.netTagLocal]. */
enum class NetTag {
    OVERLAYER
}
