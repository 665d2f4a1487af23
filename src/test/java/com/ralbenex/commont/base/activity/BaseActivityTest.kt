package com.ralbenex.commont.base.activity

import android.content.Intent
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ComposeView
import androidx.databinding.DataBinderMapper
import androidx.databinding.DataBindingComponent
import androidx.databinding.DataBindingUtil
import androidx.databinding.MergedDataBinderMapper
import androidx.databinding.ViewDataBinding
import com.ralbenex.commont.R
import com.ralbenex.commont.databinding.ActivityContainerBinding
import com.ralbenex.commont.databinding.ActivityContainerBindingImpl
import com.ralbenex.commont.feedback.FeedbackActivity
import com.ralbenex.commont.feedback.FeedbackFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class BaseActivityTest {

    /**
     * The commont module's binding mapper is not compiled yet (its other layouts' bindings wait for their views), so
     * the test gives the app's merged mapper the one layout this screen binds, as that mapper does.
     */
    private object ContainerLayoutMapper : DataBinderMapper() {
        override fun getDataBinder(component: DataBindingComponent?, view: View, layoutId: Int): ViewDataBinding? =
            if (layoutId == R.layout.activity_container && view.tag == "layout/activity_container_0") {
                ActivityContainerBindingImpl(component, view)
            } else {
                null
            }

        override fun getDataBinder(component: DataBindingComponent?, views: Array<out View>, layoutId: Int): ViewDataBinding? = null

        override fun getLayoutId(tag: String?): Int = if (tag == "layout/activity_container_0") R.layout.activity_container else 0

        override fun convertBrIdToString(localId: Int): String? = null
    }

    @Before
    fun addContainerLayoutMapper() {
        val field = DataBindingUtil::class.java.getDeclaredField("sMapper").apply { isAccessible = true }
        (field.get(null) as MergedDataBinderMapper).addMapper(ContainerLayoutMapper)
    }

    @Test
    fun feedbackActivityBuildsItsContainerAndLoadsTheFeedbackPage() {
        val intent = Intent(RuntimeEnvironment.getApplication(), FeedbackActivity::class.java).putExtra("report", true)
        val controller = Robolectric.buildActivity(FeedbackActivity::class.java, intent).setup()
        val activity = controller.get()

        // createBinding: the container layout is the content, and the feedback page sits in its container.
        val binding: ActivityContainerBinding = activity.getBinding()
        assertSame(binding.root, activity.findViewById<ViewGroup>(android.R.id.content)!!.getChildAt(0))
        val fragment = activity.supportFragmentManager.findFragmentById(binding.container.id) as FeedbackFragment
        assertTrue(fragment.isResumed)
        assertTrue(fragment.requireArguments().getBoolean(FeedbackFragment.REPORT_ARG))
        // The page's ComposeView is in the container, and its initData hook gave it content.
        val page = fragment.requireView() as ComposeView
        assertSame(binding.container, page.parent)
        assertTrue(page.hasComposition)
        // getPageTitle became the title.
        assertEquals("反馈举报功能", activity.title)

        controller.destroy()
        assertNull(activity.getBinding())
    }
}
