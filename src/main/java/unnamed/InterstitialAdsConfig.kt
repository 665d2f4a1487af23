/*
 * Mutable holder for one optional Chief value, null until assigned.
 */
package unnamed

data class InterstitialAdsConfig(
    var Chief: Chief? = null
)
