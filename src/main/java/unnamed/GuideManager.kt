/*
 * Shows a stack of guide pages over the fragment's root view. A group layout and each page are
 * inflated lazily from view stubs the first time they are accessed. show attaches the group,
 * registers a global-layout listener and pushes the first page. pushPage, advance and goBack then
 * move through the stack. hide removes everything and unregisters the listener. The cached layout
 * size decides when the current page is asked to update.
 */
package unnamed

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import android.view.ViewTreeObserver
import androidx.databinding.ViewDataBinding
import androidx.databinding.ViewStubProxy
import com.ralbenex.telsatec.R
import com.ralbenex.telsatec.databinding.FragmentMainBinding
import com.ralbenex.telsatec.databinding.GuideGroupBinding
import com.ralbenex.telsatec.databinding.GuidePage1Binding
import com.ralbenex.telsatec.databinding.GuidePage2Binding
import com.ralbenex.telsatec.databinding.GuidePageSplashBinding
import com.ralbenex.telsatec.guide.GuidePage1
import com.ralbenex.telsatec.guide.GuidePage2
import com.ralbenex.telsatec.guide.GuidePageBase
import com.ralbenex.telsatec.guide.GuidePageSplash
import java.util.LinkedList

class GuideManager(val binding: FragmentMainBinding): ViewTreeObserver.OnGlobalLayoutListener {
    val context: Context = binding.root.context
    /**
     * Null when the root is not a ViewGroup. In that case show returns early and hide skips
     * removing the group.
     */
    private val container: ViewGroup? = binding.root as? ViewGroup

    /**
     * Last seen size of binding.layout. A value of 0 means it has not been measured yet, and
     * pushPage then skips update.
     */
    private var viewWidth = 0
    private var viewHeight = 0

    /**
     * Each page lazy reads groupBinding, so the first access to any page also inflates the group
     * layout. Kotlin's default lazy is synchronized, so each one is created at most once.
     */
    private val groupBindingLazy = lazy { inflateGroupBinding(this) }
    private val page1Lazy = lazy { createPage1(this) }
    private val page2Lazy = lazy { createPage2(this) }
    private val splashLazy = lazy { createSplashPage(this) }

    /**
     * The last element is the visible page. Earlier entries stay hidden so goBack can return to
     * them.
     */
    private val pageStack = LinkedList<GuidePageBase<*>>()

    companion object {
        private fun inflateGroupBinding(m: GuideManager): GuideGroupBinding {
            return GuideGroupBinding.inflate(LayoutInflater.from(m.context), m.container, false)
        }

        private fun createSplashPage(m: GuideManager): GuidePageSplash? {
            // with(m) supplies the GuideManager receiver needed to call the private member
            // extension inflateAndGetBinding from the companion.
            val binding = with(m) { groupBinding.guidePageSplashStub.inflateAndGetBinding<GuidePageSplashBinding>() }
            return binding?.let { GuidePageSplash(it, m) }
        }

        private fun createPage1(m: GuideManager): GuidePage1? {
            val binding = with(m) { groupBinding.guidePage1Stub.inflateAndGetBinding<GuidePage1Binding>() }
            return binding?.let { GuidePage1(it, m) }
        }

        private fun createPage2(m: GuideManager): GuidePage2? {
            val binding = with(m) { groupBinding.guidePage2Stub.inflateAndGetBinding<GuidePage2Binding>() }
            return binding?.let { GuidePage2(it, m) }
        }
    }

    val currentPage: GuidePageBase<*>?
        get() = pageStack.peekLast()

    private val groupBinding: GuideGroupBinding
        get() = groupBindingLazy.value


    val page1: GuidePage1?
        get() = page1Lazy.value

    val page2: GuidePage2?
        get() = page2Lazy.value

    val splashPage: GuidePageSplash?
        get() = splashLazy.value

    /**
     * The isInflated check stops a second inflate of the same stub. The function returns null if
     * there is no binding or it is not of type T.
     */
    private inline fun <reified T: ViewDataBinding> ViewStubProxy.inflateAndGetBinding(): T? {
        if (!isInflated){
            viewStub?.inflate()
        }
        return binding as? T
    }

    fun advance() {
        // Only page1 leads on to page2. From the splash page, from page2 or with an empty stack,
        // the whole guide is hidden.
        if (currentPage == page1) pushPage(page2) else hide()
    }

    fun goBack(){
        pageStack.pollLast()?.hide()
        // If the popped page was the last one, peekLast is null and hide tears the guide down.
        pageStack.peekLast()?.apply { show();update() } ?: hide()
    }

    /**
     * @param splash 是否包含启动页
     */
    fun show(splash:Boolean) {
        container ?: return
        var isAttached = false
        // Any existing child with id guide_root counts as already attached, so the group root is
        // not added a second time.
        for (index in 0 until container.childCount) {
            val child = container.getChildAt(index)
            if (child.id == R.id.guide_root) isAttached = true
        }
        if (!isAttached) {
            container.addView(groupBinding.root)
        }

        //监听布局尺寸变化
        binding.ivFunctionPhotoEraser.viewTreeObserver.addOnGlobalLayoutListener(this)
        // Takes a snapshot of the size now. If the layout is not measured yet, both values are 0
        // and the first real size arrives through onGlobalLayout.
        viewWidth = binding.layout.width
        viewHeight = binding.layout.height

        // If a stub yields no binding, the page is null and pushPage does nothing.
        pushPage(if (splash) splashPage else page1)
    }

    fun hide() {
        Logger3.log("test_","skip")
        // Only the current page needs hiding, because pushPage already hid the ones below it.
        currentPage?.hide()
        pageStack.clear()
        container?.removeView(groupBinding.root)
        binding.ivFunctionPhotoEraser.viewTreeObserver.removeOnGlobalLayoutListener(this)
    }

    override fun onGlobalLayout() {
        // Updates only on a real change. For example, 0x0 becoming 1080x1920 triggers the first
        // update of a page pushed before layout.
        if (viewWidth != binding.layout.width || viewHeight != binding.layout.height) {
            viewWidth = binding.layout.width
            viewHeight = binding.layout.height
            currentPage?.update()
        }
    }

    fun pushPage(page: GuidePageBase<*>?) {
        page?.also {
            // The previous page is hidden but kept in the stack.
            currentPage?.hide()
            pageStack.addLast(it)
            it.show()
            if (viewWidth != 0 && viewHeight != 0) {
                it.update()
            }
        }
    }
}
