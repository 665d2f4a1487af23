/*
 * Stacks a GL surface that the player controller renders into, with a CoverView above it. The
 * active editor controller is shown and set as the cover's listener, so it draws and takes touches
 * over the video.
 */
package com.telsatec.video.widget.edit

import android.annotation.SuppressLint
import android.content.Context
import android.opengl.GLSurfaceView
import android.util.AttributeSet
import android.widget.FrameLayout
import com.telsatec.video.player.OpenGlMediaPlayerController
import unnamed.BaseVideoEditor
import unnamed.PlayerController

@SuppressLint("UnsafeOptInUsageError")
class VideoEditView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null
) : FrameLayout(context, attrs) {

    var controller: BaseVideoEditor<*>? = null
        set(value) {
            // The current controller is kept while it is still active
            if(field?.isActive() == true) return
            // Setting null is allowed and detaches the cover's listener, because the showEditor
            // call is skipped.
            field = value
            controller?.showEditor()
            coverView.onCoverListener = controller
        }

    private val surfaceView = GLSurfaceView(context).also { addView(it) }
    /**
     * Because the cover is added after the surface, it sits on top and receives touches first.
     */
    private val coverView = CoverView(context).also { addView(it) }

    val playerController: PlayerController = OpenGlMediaPlayerController(surfaceView)

    fun invalidateCover() {
        coverView.invalidate()
    }
}
