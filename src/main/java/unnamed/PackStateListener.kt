package unnamed

/** Receives asset pack state changes from an [AssetDelivery]. */
interface PackStateListener {
    fun onStateChanged(state: PackState)
}
