package unnamed

import com.ralbenex.commont.remoteBanner.RemoteBannerBean

/** Receives a click on a remote banner item: its target id and its bean. */
interface RemoteBannerListener {
    fun onBannerClick(id: String, bean: RemoteBannerBean)
}
