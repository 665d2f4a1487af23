/*
 * Holds a ProxyView that refuses all touch events, so touches pass to other views.
 */
package com.ralbenex.beautycamera.widget.beauty.cameraX

import android.content.Context
import android.view.MotionEvent
import com.ralbenex.commont.render.view.ProxyView

class NonTouchProxyView(context: Context) : ProxyView(context) {

    override fun onTouchEvent(event: MotionEvent): Boolean {
        return false
    }
}
