package com.ralbenex.commont.base.activity

import android.app.Application
import android.os.Bundle
import android.view.LayoutInflater
import androidx.compose.ui.platform.ComposeView
import com.ralbenex.commont.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class BaseActivityTest {

    class HookedActivity : BaseComposeActivity() {
        val calls = mutableListOf<String>()

        override fun createComposeView(inflater: LayoutInflater, savedInstanceState: Bundle?): ComposeView {
            calls += "createComposeView"
            return ComposeView(this)
        }

        override fun onInitUI(bundle: Bundle?) {
            calls += "onInitUI"
        }
    }

    @Test
    fun onCreateBuildsContentThenInitsUi() {
        val controller = Robolectric.buildActivity(HookedActivity::class.java)
        controller.get().setTheme(R.style.AppTheme)
        val activity = controller.create().get()

        assertEquals(listOf("createComposeView", "onInitUI"), activity.calls)
        assertSame(activity.getBinding(), activity.findViewById<android.view.ViewGroup>(android.R.id.content)!!.getChildAt(0))

        controller.destroy()
        assertEquals(null, activity.getBinding())
    }
}
