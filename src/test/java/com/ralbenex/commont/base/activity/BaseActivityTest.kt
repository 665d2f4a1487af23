/*
 * Starts the feedback activity under Robolectric with a report extra and follows its setup: the
 * container binding becomes the content view, the feedback fragment is resumed inside it with the
 * flag passed on, the fragment's Compose view has content, and the page title becomes the activity
 * title. Destroying the activity then clears the binding.
 */
package com.ralbenex.commont.base.activity

import com.ralbenex.telsatec.AppTestRunner
import android.content.Intent
import android.view.ViewGroup
import androidx.compose.ui.platform.ComposeView
import com.ralbenex.commont.databinding.ActivityContainerBinding
import com.ralbenex.commont.feedback.FeedbackActivity
import com.ralbenex.commont.feedback.FeedbackFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment

@RunWith(AppTestRunner::class)
class BaseActivityTest {

    @Test
    fun feedbackActivityBuildsItsContainerAndLoadsTheFeedbackPage() {
        val intent = Intent(RuntimeEnvironment.getApplication(), FeedbackActivity::class.java).putExtra("report", true)
        // setup() runs create, start and resume, so the fragment is resumed before any check runs.
        val controller = Robolectric.buildActivity(FeedbackActivity::class.java, intent).setup()
        val activity = controller.get()

        // createBinding: the container layout is the content, and the feedback page sits in its container.
        val binding: ActivityContainerBinding = activity.getBinding()
        assertSame(binding.root, activity.findViewById<ViewGroup>(android.R.id.content)!!.getChildAt(0))
        val fragment = activity.supportFragmentManager.findFragmentById(binding.container.id) as FeedbackFragment
        assertTrue(fragment.isResumed)
        // The boolean "report" extra on the intent shows up in the fragment's arguments under
        // REPORT_ARG.
        assertTrue(fragment.requireArguments().getBoolean(FeedbackFragment.REPORT_ARG))
        // The page's ComposeView is in the container, and its initData hook gave it content.
        val page = fragment.requireView() as ComposeView
        assertSame(binding.container, page.parent)
        // hasComposition is true only once content has been set on the ComposeView.
        assertTrue(page.hasComposition)
        // getPageTitle became the title.
        assertEquals("反馈举报功能", activity.title)

        controller.destroy()
        // After destroy, getBinding() returns null, so the binding is not kept past the activity's
        // lifetime.
        assertNull(activity.getBinding())
    }
}
