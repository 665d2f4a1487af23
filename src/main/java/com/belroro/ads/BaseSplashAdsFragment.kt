package com.belroro.ads

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.Guideline
import androidx.fragment.app.Fragment
import unnamed.AdSlotConfig

abstract class BaseSplashAdsFragment : Fragment() {

    abstract fun initContent(view: View)

    companion object {
        private fun onCloseClicked(fragment: BaseSplashAdsFragment, view: View) {
            fragment.callback?.onClick2()
        }

    }

    lateinit var adsConfig: AdSlotConfig
    lateinit var mSplashContainer: ViewGroup

    lateinit var logoArea: View
    lateinit var llLogoArea: View
    lateinit var closeText: TextView
    /**
     * The stored value is the SplashCallback wrapper rather than the listener passed in, so
     * reading callback returns a different object, and assigning null clears it.
     */
    var callback: AdsUtils.OsAdListener? = null
        set(value) {
            field = if (value != null) SplashCallback(value, this) else null
        }
    var adsTag: String? = null
    var stopped = false

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_splash_ads, container, false)
        // Any failure here, such as a missing view or an unset adsConfig, is reported through
        // callback.onFail and logged, and the partly set-up view is still returned.
        try {
            logoArea = view.findViewById(R.id.logo_area)!!
            // Hiding the logo moves the guideline to percent 1.0, the far end of its axis. It then
            // hides both the guideline and the logo area.
            if (adsConfig.options.isHideLogo) {
                view.findViewById<View>(R.id.guideLine).let {
                    (it as Guideline).setGuidelinePercent(1.0f)
                    it.visibility = View.GONE
                }
                logoArea.visibility = View.GONE
            }

            view.findViewById<ImageView>(R.id.iv_app_icon)!!.setImageResource(adsConfig.iconRes)
            view.findViewById<TextView>(R.id.tv_app_name)!!.setText(adsConfig.title)
            view.findViewById<TextView>(R.id.tv_app_copyright)!!.setText(adsConfig.titleRes)
            mSplashContainer = view.findViewById(R.id.splash_container)!!
            logoArea = view.findViewById(R.id.logo_area)!!
            llLogoArea = view.findViewById(R.id.ll_logo_area)!!

            closeText = view.findViewById(R.id.closeText)!!
            closeText.setOnClickListener {
                onCloseClicked(this, it)
            }

            initContent(view)
        } catch (e: Exception) {
            callback?.onFail("e init " + (e.message ?: ""))
            AdsUtils.logAds("showOSAd onCreateView error: " + (e.message ?: ""))
            e.printStackTrace()
        }


        return view
    }

    override fun onResume() {
        super.onResume()
        if (stopped) {
            callback?.onClick2()
        }
    }

    override fun onStop() {
        super.onStop()
        // onResume reads this flag, so every resume after the first stop fires onClick2. This
        // class never resets it.
        stopped = true
    }

    /**
     * Forwards each listener call to delegate unchanged, so subclasses can override single calls
     * to add behaviour before forwarding.
     */
    open class CallbackDelegate(val delegate: AdsUtils.OsAdListener) : AdsUtils.OsAdListener {
        override fun onShow() {
            delegate.onShow()
        }

        override fun onFail(vararg objs: Any?) {
            delegate.onFail(*objs)
        }

        override fun onClose() {
            delegate.onClose()
        }

        override fun onClick2() {
            delegate.onClick2()
        }

        override fun onTimeout() {
            delegate.onTimeout()
        }
    }
}
