package unnamed

import android.content.Context
import android.os.Parcelable
import android.view.View
import android.view.ViewStub
import androidx.annotation.IdRes
import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding
import androidx.lifecycle.LifecycleOwner
import com.ralbenex.commont.render.view.ProxyView

/**
 * An editor panel of the body and eraser pages: a [BaseBindingPage] (which inflates the content
 * from the stub [getStubId], or finds it by [getRootId], binds it, wires the page's buttons and
 * runs the unlock check on submit) whose [ProxyAnimController] swaps the page's bars for the
 * panel's while it shows, with the panel's own steps on top. On every attach the content
 * takes [needAttachView]'s visibility, the session is made and handed to [onHostAttached], then
 * [onStart] runs. On detach it pauses, detaches and destroys its view state in that order before
 * the page tears down.
 */
abstract class BaseBeautifyFragment<T : ViewDataBinding, ROOT : ViewDataBinding>(
    rootBinding: ROOT,
    proxy: OrgDrawProxyView,
) : ProxyAnimController<T, ROOT>(rootBinding, proxy) {

    // Property forms of the page's getters, under other JVM names so that they do not clash with them.
    @get:JvmName("rootBindingValue")
    val rootBinding: ROOT
        get() = getRootBinding()

    @get:JvmName("proxyValue")
    val proxy: OrgDrawProxyView
        get() = getProxy()

    @get:JvmName("contextValue")
    val context: Context
        get() = getContext()

    /** The panel's own binding; null until the first attach inflates it. */
    val viewBinding: T?
        get() = getBinding()

    /** The page's views, created once by [createViewModel]. */
    @get:JvmName("bindingHolderValue")
    val bindingHolder: ProxyViewBounds
        get() = getBindingHolder()

    @get:JvmName("lifecycleOwnerValue")
    val lifecycleOwner: LifecycleOwner
        get() = getLifecycleOwner()

    fun getDrawProxyView(): OrgDrawProxyView = getProxy()

    fun getHostContext(): Context = getContext()

    abstract fun getRootId(): Int

    override fun getContainerId(): Int = getRootId()

    /** The page's presenter, usually kept in the proxy's cacheMap so panels share it. */
    abstract fun getOrCreateViewModel(): BeautifyPresenter

    open fun createViewModel(): ProxyViewBounds = getOrCreateViewModel()

    override fun createBindingHolder(): ProxyViewBounds = createViewModel()

    override fun createController(): BeautifyPresenter = getOrCreateViewModel()

    /** Recorder of this panel's steps; panels without one leave it null. */
    open val defaultConfig: ActionRecorder?
        get() = null

    open fun getDefaultPolicy(): ActionRecorder? = defaultConfig

    /** The page's step callbacks (submit, cancel, ...) go to the panel's recorder when it is a function step. */
    override fun getCallback(): EraserFunctionStep? = getDefaultPolicy() as? EraserFunctionStep

    /** The unlock type the panel's submit is checked against (see [setUnlockRequired]): the body page's, 0. */
    override fun getModeId(): Int = 0

    /** The panels show no title of their own in the page's head. */
    override fun getTitleRes(): Int = 0

    override fun onBindContent() {}

    override fun onInit() {}

    override fun onTeardown() {}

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

    /** The panels' stubs lie anywhere in the page, so the content is looked up from the page's root. */
    override fun inflateContent(@IdRes stubRes: Int, @IdRes contentRes: Int): View {
        val root = rootBinding.root
        // A ViewStub leaves the tree once inflated, so later lookups go by the content's id.
        val stub = root.findViewById<ViewStub?>(stubRes)
        val content = stub?.inflate() ?: root.findViewById<View>(contentRes)
        setBinding(DataBindingUtil.bind<T>(content))
        return content
    }

    override fun onAttach(view: ProxyView) {
        super.onAttach(view)
        getContentView()?.visibility = needAttachView()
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
