/*
 * Hosts a Compose RemoteBanner inside a FrameLayout so it can be placed in XML layouts. On
 * construction it adds a ComposeView, reads the page name and auto-scroll delay from styled
 * attributes, and sets content that passes this view as the banner's listener. Clicks come back
 * through onBannerClick, which forwards them to the listener setOnBannerFuncClick last stored.
 */
package com.ralbenex.commont.remoteBanner

import android.content.Context
import android.content.res.TypedArray
import android.util.AttributeSet
import android.widget.FrameLayout

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.ComposeView

import com.ralbenex.commont.R

import kotlin.time.DurationUnit
import kotlin.time.toDuration

import unnamed.RemoteBanner
import unnamed.RemoteBannerListener
import unnamed.LogUtils2

class RemoteBannerView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs), RemoteBannerListener {

    /**
     * Assigned only outside edit mode and only if construction reaches it; reading it otherwise
     * throws UninitializedPropertyAccessException.
     */
    lateinit var composeView: ComposeView

    private var clickListener : RemoteBannerListener? = null


    init {

        // In the layout editor preview no child is added, so the view stays empty.
        if (!isInEditMode){

            // Any failure during setup is logged rather than thrown, so inflation still succeeds.
            try {
                composeView = ComposeView(context)
                addView(composeView)

                var pagerName = "main"
                var delayTime = 4
                attrs?.let { attributeSet ->
                    context.obtainStyledAttributes(attributeSet, R.styleable.RemoteBannerView).use { arr ->
                        val temp = arr.getInt(R.styleable.RemoteBannerView_rbv_pager_name, -1)
                        if (temp == 0){
                            pagerName = "main"
                        }

                        // Read as whole seconds: the default 4 becomes a 4-second
                        // autoScrollInterval.
                        delayTime = arr.getInt(R.styleable.RemoteBannerView_rbv_delay_time, 4)
                    }
                }

                composeView.setContent {
                    // Passing this routes banner clicks through onBannerClick to the
                    // external listener.
                    RemoteBanner( modifier = Modifier.fillMaxWidth(), placeholder = pagerName, autoScrollInterval =  delayTime.toDuration(DurationUnit.SECONDS), listener =  this)
                }




            } catch (e: Exception) {
                LogUtils2.logException(e)
            }


        }


    }

    override fun onBannerClick(name: String, bean: RemoteBannerBean) {

        // The field is read at click time, so a listener set after construction still receives
        // clicks; while it is null, clicks are dropped.
        clickListener?.onBannerClick(name, bean)

    }

    // Runs the block and always recycles the TypedArray afterwards
    inline fun <R> TypedArray.use(block: (TypedArray) -> R): R {
        try {
            return block(this)
        } finally {
            recycle()
        }
    }

    fun setOnBannerFuncClick(listener: RemoteBannerListener?) {
        clickListener = listener
    }
}
