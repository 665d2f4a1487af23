package unnamed

import android.content.Context
import android.os.Parcelable
import android.view.View
import android.view.ViewStub
import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.findViewTreeLifecycleOwner
import com.ralbenex.commont.render.view.ProxyView

/**
 * An editor panel of the body and eraser pages. While a ProxyView shows it, it draws through the
 * page's OrgDrawProxyView; on the first attach its content is inflated from the stub
 * [getStubId] (or found by [getRootId]) and bound as [viewBinding], then [onStart] runs. On
 * detach it pauses, detaches and destroys its view state in that order.
 */
abstract class BaseBeautifyFragment<T : ViewDataBinding, ROOT : ViewDataBinding>(
    val rootBinding: ROOT,
    val proxy: OrgDrawProxyView,
) : ProxyViewDelegate(proxy) {

    /** The panel's own binding; null until the first attach inflates it. */
    var viewBinding: T? = null
        private set

    /** The page's views, created once by [createViewModel]. */
    val bindingHolder: ProxyViewBounds by lazy { createViewModel() }

    val lifecycleOwner: LifecycleOwner
        get() = rootBinding.lifecycleOwner ?: requireNotNull(rootBinding.root.findViewTreeLifecycleOwner())

    fun getDrawProxyView(): OrgDrawProxyView = proxy

    fun getHostContext(): Context = rootBinding.root.context

    abstract fun getStubId(): Int

    abstract fun getRootId(): Int

    abstract fun getTitle(): String

    /** The page's presenter, usually kept in the proxy's cacheMap so panels share it. */
    abstract fun getOrCreateViewModel(): BeautifyPresenter

    open fun createViewModel(): ProxyViewBounds = getOrCreateViewModel()

    /** Recorder of this panel's steps; panels without one leave it null. */
    open val defaultConfig: ActionRecorder?
        get() = null

    open fun getDefaultPolicy(): ActionRecorder? = defaultConfig

    /** The search result the page was opened with (see the page's "Search_Material"); set before the panel shows. */
    var searchMaterial: Parcelable? = null

    /** -1: the panel follows the layout the page reports. */
    open fun getForcedAdaptiveUiValues(): Int = -1

    open val adaptiveUiValues: Int
        get() = getForcedAdaptiveUiValues()

    /** The layout this panel asks the page for; by default the adaptive layout value. */
    open val layoutKey: Int
        get() = adaptiveUiValues

    private var session: BaseSession? = null

    /** The panel's session; null when it makes none. Created on the first attach. */
    open fun createSession(): BaseSession? = null

    open fun getCurrentSession(): BaseSession? = session

    /** Runs on every attach with the current session (null when the panel has none). */
    open fun onHostAttached(session: BaseSession?) {}

    /** Runs on detach, before the session is destroyed and dropped. */
    open fun onHostDetached(session: BaseSession?) {}

    /** The visibility the content view takes on each attach. */
    open fun needAttachView(): Int = View.VISIBLE

    override fun onAttach(view: ProxyView) {
        super.onAttach(view)
        val content = viewBinding?.root ?: inflateContent()
        content.visibility = needAttachView()
        getDefaultPolicy()?.recordAction(getTitle())
        if (session == null) session = createSession()
        onHostAttached(session)
        onStart()
        loadTutorialRecords()
    }

    override fun onDetach(view: ProxyView) {
        onPause()
        onDetach()
        onDestroyView()
        val ended = session
        onHostDetached(ended)
        ended?.onDestroy()
        session = null
        super.onDetach(view)
    }

    private fun inflateContent(): View {
        val root = rootBinding.root
        // A ViewStub leaves the tree once inflated, so later lookups go by the content's id.
        val stub = root.findViewById<ViewStub?>(getStubId())
        val content = stub?.inflate() ?: root.findViewById<View>(getRootId())
        viewBinding = DataBindingUtil.bind<T>(content)
        return content
    }

    /** Runs on every attach once the content is bound. */
    open fun onStart() {}

    /** Runs on every attach after [onStart]. */
    open fun loadTutorialRecords() {}

    open fun onPause() {}

    open fun onDetach() {}

    open fun onViewDestroyed() {}

    /** Puts the page's views back to their state before the panel used them. */
    open fun reset() {
        bindingHolder.reset()
    }

    open fun onDestroyView() {
        onViewDestroyed()
        reset()
    }
}
