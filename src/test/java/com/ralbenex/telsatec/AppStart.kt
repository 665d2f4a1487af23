package com.ralbenex.telsatec

import android.os.Looper
import android.view.View
import com.ralbenex.telsatec.dialog.PrivacyDialog
import java.time.Duration
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** The app as its user starts it: the launcher's splash, the privacy dialog agreed to where it shows, then the main screen. */
object AppStart {
    fun idle(seconds: Long = 1) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds))

    fun toMainScreen(): MainActivity {
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        idle(2)
        (ShadowDialog.getLatestDialog() as? PrivacyDialog)?.takeIf { it.isShowing }
            ?.findViewById<View>(R.id.btn_privacy_agree)?.performClick()
        idle(5)
        return Robolectric.buildActivity(MainActivity::class.java, shadowOf(splash).nextStartedActivity).setup().get()
            .also { idle(2) }
    }
}
