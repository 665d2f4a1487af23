/*
 * Abstract base for a page drawn through a proxy view. On its first attach it inflates its content
 * from a ViewStub, or finds an existing view, and binds it with data binding. On every attach it
 * wires the action buttons of a lazily created bindingHolder and activates a presenter. Each click
 * passes a guard (the primary button is held, or BaseActivity reports a fast click) before it
 * reaches the callback and the subclass hooks, and submit also goes through an unlock check that
 * may suspend on the lifecycle scope. Detach removes the listeners, resets the holder and
 * navigator state and deactivates the presenter, so attach and detach can repeat. getMode combines
 * `state` with an unlock-derived value to drive enterMode and exitMode.
 */
package unnamed

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.graphics.Matrix
import android.graphics.Rect
import android.os.Parcelable
import android.view.MotionEvent
import android.view.View
import android.view.ViewStub
import androidx.annotation.IdRes
import androidx.annotation.StringRes
import androidx.appcompat.app.AppCompatActivity
import androidx.compose.ui.unit.IntSize
import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.findViewTreeLifecycleOwner
import androidx.lifecycle.lifecycleScope
import com.ralbenex.commont.base.activity.BaseActivity
import com.ralbenex.commont.render.view.ProxyView
import com.ralbenex.commont.unlock.UnlockHelper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * rootBinding supplies the page's context and is the first place the lifecycle owner is looked
 * for; proxy receives every invalidate and is linked back to its view by attachProxy.
 */
abstract class BaseBindingPage<T : ViewDataBinding, ROOT : ViewDataBinding>(
    private val rootBinding: ROOT,
    private val proxy: OrgDrawProxyView,
) : ProxyViewDelegate(proxy), Invalidatable, ControllerInterface, AdaptiveUiListener {

    // ===== 共性：视图和数据绑定 =====

    private var contentView: View? = null

    /**
     * Null until inflateContent runs during the first onAttach; setBinding lets a subclass replace
     * it.
     */
    private var binding: T? = null

    fun getBinding(): T? = binding

    fun setBinding(binding: T?) {
        this.binding = binding
    }

    fun getRootBinding(): ROOT = rootBinding

    /**
     * Read once from rootBinding.root when the page is constructed, so it stays the same for the
     * page's whole life.
     */
    fun getContext(): Context = context

    // ===== 共性：页面生命周期状态 =====

    private var attached: Boolean = false

    /**
     * Set after the first bindViews and not cleared anywhere in this class, so content inflation
     * happens once even across repeated attach/detach cycles.
     */
    private var initialized: Boolean = false

    fun isAttached(): Boolean = attached

    // ===== 共性：视图绑定时机 =====

    fun getContentView(): View? = contentView

    fun setContentView(view: View?) {
        contentView = view
    }

    // ===== 共性：页面层级与绘制 =====

    fun getProxy(): OrgDrawProxyView = proxy

    // ===== 共性：布局尺寸变化 =====

    private var helper: BalloonBuilder? = null

    // ===== 共性：回调通知 =====

    abstract fun getCallback(): EraserFunctionStep?

    fun takeSavedState(): Parcelable? {
        // One-shot read: the stored value is returned and cleared, so a second call returns null
        // until setSavedState runs again; teardown also drops it.
        val state = savedState ?: return null
        savedState = null
        return state
    }

    fun setSavedState(saved: Parcelable?) {
        savedState = saved
    }

    // 有初始选中项时回调 onIndexSelected
    open fun onSelectionClick(view: View) {
        // Uses the same guard as the other click handlers, and -1 from getInitialSelection means
        // no selection is reported.
        if (isPressed() || BaseActivity.isFastClick()) return
        val selection = getInitialSelection()
        if (selection != -1) {
            onIndexSelected(selection)
        }
    }
    open fun press() {
        // press and release flip the flag that isPressed reads and redraw through the proxy, so
        // the page can draw its held state.
        pressed = true
        invalidate()
    }
    open fun release() {
        pressed = false
        invalidate()
    }
    // 索引选中回调，默认空实现
    open fun onIndexSelected(index: Int) {}

    abstract fun createBindingHolder(): ProxyViewBounds

    override fun invalidate() {
        proxy.invalidate()
    }

    /** 懒创建的视图持有者 */
    private var bindingHolder: ProxyViewBounds? = null

    /**
     * Created on the first call, which may come from createPresenter, inflateContent or initViews;
     * after that the same holder is returned.
     */
    open fun getBindingHolder(): ProxyViewBounds {
        return bindingHolder ?: createBindingHolder().also { bindingHolder = it }
    }

    /** 是否显示主按钮，默认 true */
    open fun isPrimaryVisible(): Boolean = true

    /** 是否显示次按钮，默认 true */
    open fun isSecondaryVisible(): Boolean = true

    /**
     * 是否在撤销/重做状态变化时根据模式调用 enterMode() / exitMode()。
     */
    open fun isModeAware(): Boolean = false

    /**
     * 进入 ActivityNavigator2 模式（当前模式为 1 时跳过）。
     */
    fun enterMode() {
        // Skipped when getMode already reports 1, so repeated calls do not re-enter
        // ActivityNavigator2.
        if (getMode() == 1) return
        ActivityNavigator2.enter(getActivity())
    }

    /**
     * 退出 ActivityNavigator2 模式（当前模式为 -1 时跳过）。
     */
    fun exitMode() {
        // Mirror of enterMode: skipped when getMode reports -1.
        if (getMode() == -1) return
        ActivityNavigator2.exit(getActivity())
    }



    override fun onMeasure(w: Int, h: Int, visibleRect: Rect) {
        super.onMeasure(w, h, visibleRect)
        // The helper is resized after the superclass has measured, with the same w and h it
        // received.
        helper?.resize(w, h)
    }

    private var savedState: Parcelable? = null
    private val context: Context = rootBinding.root.context

    /**
     * Subclass-owned value that getMode combines with computeMode.
     */
    protected var state: Int = 0

    /**
     * Computed on the first getPresenter call. If activate() returns false the cached value is
     * null and stays null, so later activate and deactivate calls do nothing.
     */
    private val lazyPresenter: ViewTreeUtils.ListenerHelper? by lazy { createPresenter(this) }

    /**
     * Set by teardown so the next initViews reactivates the presenter; on the first attach the
     * presenter was just activated by createPresenter, so it is not activated twice.
     */
    private var presenterDeactivated: Boolean = false

    fun getPresenter(): ViewTreeUtils.ListenerHelper? = lazyPresenter

    private var selection: Int = -1

    open fun getInitialSelection(): Int {
        return -1
    }

    fun getSelection(): Int = selection

    fun setSelection(newSelection: Int) {
        // Equal values and -1 are ignored, so once set the selection never returns to -1. For
        // example, -1 then 2 calls onSelectionChanged(-1, 2), and a second 2 does nothing.
        if (selection == newSelection) return
        if (newSelection == -1) return
        val oldValue = selection
        selection = newSelection
        onSelectionChanged(oldValue, newSelection)
    }

    companion object {

        fun noOp() {}

        @Suppress("UNUSED_PARAMETER")
        fun noOpClick(view: View) {}

        /**
         * 初始化 Presenter
         */
        fun createPresenter(holder: BaseBindingPage<*, *>): ViewTreeUtils.ListenerHelper? {
            // Calling this forces the binding holder to be created; takeIf returns the installed
            // helper only when its activate() returns true.
            val cardView = holder.getBindingHolder().rootView()
            return ViewTreeUtils.install(cardView, holder).takeIf { it.activate() }
        }

        fun resolveLifecycleOwner(binding: BaseBindingPage<*, *>): LifecycleOwner {
            // Prefers the owner set on rootBinding, else the view-tree owner of the container
            // view; the !! throws when neither is available.
            return binding.rootBinding.lifecycleOwner
                ?: binding.getBindingHolder().containerView().findViewTreeLifecycleOwner()!!
        }

        fun dispatchClick(
            binding: BaseBindingPage<*, *>,
            delegate: View.OnClickListener,
            view: View,
        ) {
            // Held primary button or a fast click drops the click before the delegate sees it.
            if (binding.isPressed() || BaseActivity.isFastClick()) {
                return
            }
            delegate.onClick(view)
        }
    }

    fun setUnlockRequired(required: Boolean) {
        this.unlockRequired = required
    }

    /**
     * Resolved once on first use, so later changes to rootBinding's owner are not picked up.
     */
    private val lazyLifecycleOwner: LifecycleOwner by lazy {
        resolveLifecycleOwner(this)
    }

    fun getLifecycleOwner(): LifecycleOwner = lazyLifecycleOwner

    /** 解锁校验 */
    private var unlockRequired: Boolean = false
    fun isLocked(): Boolean {
        // A VIP user is never locked; otherwise the result of the type-level unlock check for
        // getModeId is returned as is.
        if (VipManager.getInstance().isVip()) return false
        return UnlockHelper.checkUnlockByTypeNoActivity(getModeId(), false)
    }
    private var pressed: Boolean = false
    open fun isPressed(): Boolean = pressed

    /**
     * Reads the raw pressed flag, not isPressed, so a subclass override of isPressed does not
     * change it.
     */
    open fun isActive(): Boolean = pressed


    // 缓存当前 View 的尺寸、Proxy 的绘制矩阵
    fun saveTransform() {
        // Nothing is saved without a proxy view. The draw matrix is copied into a new Matrix, so
        // later changes to the live matrix do not alter the snapshot.
        if (proxy.getProxyView() == null) return
        // 记录：当前 View 的尺寸、Proxy 的绘制矩阵
        matrixSnapshot = CacheMatrix(getViewSize(), Matrix(proxy.getDrawMatrix()))
    }


    fun getViewSize(): IntSize {
        // Without a proxy view the size is IntSize.Zero.
        val proxyView = proxy.getProxyView() ?: return IntSize.Zero
        return IntSize(width = proxyView.width, height = proxyView.height)
    }
    /**
     * - 只有当“保存时的尺寸”和“当前尺寸”一致时才返回矩阵
     * - 一次性消费，用完即清空快照
     */
    fun takeSnapshotMatrix(): Matrix? {
        // The snapshot is cleared whether or not it matches. For example, if it was saved at
        // 1080x1920 and the view is still 1080x1920, the matrix is returned; after the view
        // becomes 1920x1080, null is returned.
        val snapshot = matrixSnapshot ?: return null
        matrixSnapshot = null
        val current = getViewSize()
        return if (snapshot.key == current) snapshot.matrix else null
    }


    fun restoreTransform() {
        // Unlike takeSnapshotMatrix, this keeps the snapshot, so a restore can be repeated. It
        // copies the values into the live draw matrix, then refreshes the renderer and redraws.
        val snapshot = matrixSnapshot ?: return
        proxy.getDrawMatrix().set(snapshot.matrix)
        proxy.renderer.refresh()
        invalidate()
    }


    private var matrixSnapshot: CacheMatrix? = null


    /**
     * 设置外部间距管理器（可选）
     */
    fun setHelper(helper: BalloonBuilder?) {
        // The identity check stops the same helper from being resized and bound again.
        if (this.helper === helper) return

        this@BaseBindingPage.helper = helper

        // 如果已经附着到容器，立即同步一次尺寸并附加到容器
        if (this@BaseBindingPage.isAttached() && helper != null) {
            // Only while attached; otherwise initViews sizes and binds the helper on the next
            // attach. A null result from resize skips bindTo.
            val width = getWidth()
            val height = getHeight()
            helper.resize(width, height)?.bindTo(getBindingHolder().containerView())
        }
    }

    // ===== 共性：页面生命周期 =====

    // attach 后初始化：首次膨胀内容视图，每次初始化 UI
    override fun onAttach(view: ProxyView) {
        // super runs first, bindViews only on the first attach, and initViews on every attach.
        super.onAttach(view)
        if (!initialized) {
            bindViews()
            initialized = true
        }
        initViews()
    }

    override fun onDetach(view: ProxyView) {
        // teardown runs before super.onDetach.
        teardown()
        super.onDetach(view)
    }

    /**
     * 点选按钮确认后的钩子，默认空实现
     */
    open fun onContentReady() {}

    @SuppressLint("ClickableViewAccessibility")
    open fun teardown() {


        // Removes the same listeners that initViews registers; the skip button is optional in the
        // holder.
        getBindingHolder().nextButton().setOnClickListener(null)
        getBindingHolder().selectButton().setOnClickListener(null)
        getBindingHolder().toggleButton().setOnTouchListener(null)
        getBindingHolder().cancelButton().setOnClickListener(null)
        getBindingHolder().submitButton().setOnClickListener(null)
        getBindingHolder().skipButton()?.setOnClickListener(null)


        // 清理所有内容，回到初始状态
        getBindingHolder().reset()

        // Subclass hooks run after the holder has been reset and before ActivityNavigator2 is
        // reset.
        onResetState()
        onTeardown()

        // 重置管理器状态
        ActivityNavigator2.reset()

        // From here on, attachProxy, reattachProxy and setHelper's immediate sync do nothing until
        // initViews runs again.
        attached =false

        unlockRequired = false
        helper?.release()

        getPresenter()?.deactivate()
        presenterDeactivated = true


        // A saved state not taken before detach is lost.
        savedState = null
    }

    /** 初始化 UI 控件（注册回调/默认文案） */
    @SuppressLint("ClickableViewAccessibility")
    open fun initViews() {


        // attached is set first, so hooks and the helper binding below see the page as attached.
        attached =true

        // Forces the lazy presenter to be created on the first attach.
        getPresenter()
        if (presenterDeactivated) getPresenter()?.activate()
        presenterDeactivated = false

        val titleRes = getTitleRes()
        // A resource id of 0 means no title, and the text is cleared so the title of an earlier
        // attach does not stay.
        if (titleRes != 0) {
            getBindingHolder().titleView()?.setText(titleRes)
        } else {
            getBindingHolder().titleView()?.text = null
        }

        // 注册基础按钮回调
        getBindingHolder().cancelButton().setOnClickListener(this::onCancelClick)
        // Cancel and submit are wired whatever the visibility flags say.
        getBindingHolder().submitButton().setOnClickListener(this::onSubmitClick)

        // 根据 isPrimaryVisible/isSecondaryVisible 控制按钮可见性
        getBindingHolder().updateButtons(isPrimaryVisible(), isSecondaryVisible())

        // 没有初始选中项时隐藏跳过按钮
        if (getInitialSelection() == -1) {
            // The skip button is hidden here when there is no initial selection, and it is not
            // made visible again further down.
            getBindingHolder().skipButton()?.visibility = View.GONE
        }

        // When both flags are false, the three action buttons are hidden and get no listeners, and
        // the skip button gets none either.
        if (!isPrimaryVisible() && !isSecondaryVisible()) {
            // 两个开关都是 false：动作区全部隐藏
            getBindingHolder().nextButton().visibility = View.GONE
            getBindingHolder().selectButton().visibility = View.GONE
            getBindingHolder().toggleButton().visibility = View.GONE
        } else {
            // next and select follow the secondary flag and toggle follows the primary flag; for
            // example, primary true and secondary false shows only the toggle button.
            getBindingHolder().nextButton().visibility = if (isSecondaryVisible()) View.VISIBLE else View.GONE
            getBindingHolder().selectButton().visibility = if (isSecondaryVisible()) View.VISIBLE else View.GONE
            getBindingHolder().toggleButton().visibility = if (isPrimaryVisible()) View.VISIBLE else View.GONE

            getBindingHolder().nextButton().setOnClickListener(this::onNextClick)
            getBindingHolder().selectButton().setOnClickListener(this::onTapConfirm)
            getBindingHolder().toggleButton().setOnTouchListener(this::onPrimaryTouched)
            getBindingHolder().skipButton()?.setOnClickListener(this::onSkipClick)

            // 重置主按钮状态
            setPrimarySelected(false)
        }

        // Each attach resizes the helper to the current size and binds it to the container view.
        helper?.resize(getWidth(), getHeight())?.bindTo(getBindingHolder().containerView())

        // onInit and onPostSetup run after every listener and visibility has been set.
        onInit()
        onPostSetup()
    }

    /** 取消按钮点击 */
    open fun onCancelClick(view: View) {
        // The callback hears about the cancel before onCancel, which by default re-attaches the
        // proxy.
        if (isPressed() || BaseActivity.isFastClick()) return
        // 接口回调
        getCallback()?.cancel()
        onCancel()
    }

    /** 提交按钮点击：需要解锁时先在协程中校验解锁状态 */
    open fun onSubmitClick(view: View) {
        if (isPressed() || BaseActivity.isFastClick()) return
        // 接口回调
        getCallback()?.submit()

        // The submit callback fires before the unlock check, so it is reported even when the page
        // stays locked and onSubmitted never runs.
        runWhenUnlocked { onSubmitted(view) }
    }

    /** 解锁通过后的提交动作：默认刷新面板 */
    open fun onSubmitted(view: View) {
        refresh()
    }

    /**
     * 解锁校验：需要解锁且仍上锁时先在协程中校验解锁状态，解锁后记录并执行 [onUnlocked]；
     * 不需要解锁时直接记录并执行。
     */
    fun runWhenUnlocked(onUnlocked: () -> Unit) {
        // 解锁校验
        if (unlockRequired && UnlockHelper.checkUnlockByTypeNoActivity(getModeId(), interruptIfNeeded = false)) {

            // Asynchronous path: the method returns at once, and the check runs on the main
            // dispatcher within the lifecycle owner's scope.
            getLifecycleOwner().lifecycleScope.launch(Dispatchers.Main) {
                val lockedIds = getLockedIds()
                // A non-empty id list uses the id-level check; a null or empty list falls back to
                // the module-level suspending check.
                val hasLocked = if (lockedIds != null && lockedIds.isNotEmpty()) {

                    UnlockHelper.checkUnlockWithIds(
                        getModeId(),
                        lockedIds
                    )
                } else {

                    UnlockHelper.checkUnlockSuspend(
                        getModeId()
                    )
                }

                // While still locked nothing is recorded and the action does not run.
                if (hasLocked) {
                    // 业务已上锁，不进行后续操作
                    return@launch
                }

                UnlockHelper.dismissAll()
                UnlockHelper.recordUnlock(getModeId())
                onUnlocked()
            }
            return
        }

        // Synchronous path, taken when unlock is not required or the type-level check returns
        // false: prompts are dismissed, the unlock is recorded and the action runs directly.
        UnlockHelper.dismissAll()
        UnlockHelper.recordUnlock(getModeId())
        onUnlocked()
    }

    /** 跳过按钮点击 */
    open fun onSkipClick(view: View) {
        // Skip shares the click guard and runs the primary-action hook.
        if (isPressed() || BaseActivity.isFastClick()) return
        onPrimaryAction()
    }



    /**
     * 初始化视图
     *
     * - 膨胀并绑定内容视图
     * - 绑定内容视图点击逻辑
     * - 子类进一步绑定内容（onBindContent）
     */
    open fun bindViews() {
        // 1. 内容视图绑定
        contentView = inflateContent(
            stubRes = getStubId(),
            contentRes = getContainerId()
        )



        // 2. 通用点击逻辑
        bindContentClick()


        // 3. 让子类进一步绑定内容
        onBindContent()



    }

    /** 绑定容器点击逻辑（空点击，拦截事件） */
    open fun bindContentClick() {
        // The no-op listener makes the content view clickable, so it takes taps itself.
        contentView?.setOnClickListener(::noOpClick)
    }



    abstract fun onBindContent()

    abstract fun onPostSetup()

    /** 内容视图膨胀与查找（ViewStub 优先） */
    open fun inflateContent(@IdRes stubRes: Int, @IdRes contentRes: Int): View {
        // A found ViewStub inflates and replaces itself, and later lookups fall back to
        // contentRes. If neither id is found, the cast to View throws.
        val root = getBindingHolder().rootView()
        val stub = root.findViewById<ViewStub?>(stubRes)
        val contentView = stub?.inflate() ?: root.findViewById<View>(contentRes)
        binding = DataBindingUtil.bind<T>(contentView as View)
        return contentView
    }

    @StringRes
    abstract fun getTitleRes(): Int

    abstract fun getTitle(): String

    @IdRes
    abstract fun getStubId(): Int

    @IdRes
    abstract fun getContainerId(): Int




    // ===== 共性：统一点击处理 =====

    open fun onPrimaryAction() {
        // 默认空实现，子类可选重写

    }

    open fun onSecondaryAction() {
        // 默认空实现，子类可选重写

    }

    /**
     * 次按钮点击处理：按钮已选中时震动、回调并执行 onSecondaryAction
     */
    open fun onNextClick(view: View) {
        // The button must already be selected, which undoStateChange controls from the undo
        // LiveData.
        if (!view.isSelected) return
        if (isPressed() || BaseActivity.isFastClick()) return

        Haptics.vibrate(100)

        // 接口回调
        getCallback()?.next()

        // 执行具体动作（模板方法钩子点）
        onSecondaryAction()
    }

    /**
     * 点选按钮点击处理：按钮已选中时震动、回调并执行 onContentReady
     */
    open fun onTapConfirm(view: View) {
        // The select button's selected state comes from redoStateChange.
        if (!view.isSelected) return
        if (isPressed() || BaseActivity.isFastClick()) return

        Haptics.vibrate(100)

        // 接口回调
        getCallback()?.complete()

        // 执行具体动作（模板方法钩子点）
        onContentReady()
    }




    /**
     * 处理主按钮的触摸事件（注册为 OnTouchListener）
     *
     * - 按下：按钮未选中时不处理；否则设为按下状态、回调并调用 [press]
     * - 抬起：调用 [release] 并取消按下状态
     *
     * @param view 主按钮视图
     * @param event 触摸事件
     * @return 如果处理了触摸事件返回 true，否则返回 false
     */

    open fun onPrimaryTouched(view: View, event: MotionEvent): Boolean {
        // With the base isPressed this never blocks; it refuses touches only when a subclass
        // reports pressed while the page's own flag is false.
        if (isPressed() && !pressed) return false
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                // Returning false on ACTION_DOWN means the rest of that gesture is not delivered
                // to this listener, under standard Android touch dispatch.
                if (!view.isSelected) return false
                view.isPressed = true
                if (getBindingHolder().toggleButton().isSelected) {
                    Haptics.vibrate(100)
                }
                // 接口回调
                getCallback()?.pressDown()
                // press() marks the page held and redraws; the gesture is then reported as
                // handled.
                return press().let { true }
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                release()
                view.isPressed = false
                return true
            }
        }
        // Other actions, such as moves, are consumed without any effect.
        return true
    }


    abstract fun onInit()

    abstract fun onResetState()

    abstract fun onTeardown()

    // 选中索引变化回调，默认空实现
    open fun onSelectionChanged(prevModeId: Int, newModeId: Int) {}


    open fun undoStateChange(selected: Boolean) {
        // Undo availability drives the next button's selection and, when the primary button is
        // shown, the toggle's selection.
        getBindingHolder().nextButton().isSelected = selected

        if (isPrimaryVisible()) {
            setPrimarySelected(selected)
        }

        updateMode()
    }

    open fun redoStateChange(selected: Boolean) {
        getBindingHolder().selectButton().isSelected = selected

        updateMode()
    }

    open fun updateMode() {
        // Only mode-aware pages react: -1 enters, 1 exits, and any other value does nothing.
        if (isModeAware()) {
            val mode = getMode()
            if (mode == -1) {
                enterMode()
            } else if (mode == 1) {
                exitMode()
            }
        }
    }


    open fun observeStateChanges(leftLiveData: LiveData<Boolean>, rightLiveData: LiveData<Boolean>) {
        // 监听撤销/重做可用状态

        leftLiveData.observe(getLifecycleOwner(), ::undoStateChange)
        // Both observers are bound to the page's lifecycle owner, so LiveData removes them when
        // that owner is destroyed.
        rightLiveData.observe(getLifecycleOwner(), ::redoStateChange)

    }



    open fun onCancel() {
        attachProxy()
    }

    /** 刷新面板：重新附着代理 */
    open fun refresh() {
        attachProxy()
    }

    private var cachedActivity: AppCompatActivity? = null

    /**
     * 获取 Activity 上下文
     * 使用缓存避免重复遍历 ContextWrapper 链
     */
    fun getActivity(): AppCompatActivity? {
        // Only a found activity is cached; a null result makes each call walk the context chain
        // again.
        return cachedActivity ?: findActivity(context).also { cachedActivity = it }
    }

    private fun findActivity(context: Context): AppCompatActivity? {
        var ctx = context
        // Unwraps ContextWrapper layers until an AppCompatActivity is reached; a plain Activity or
        // a context that is not a wrapper ends the search with null.
        while (ctx !is AppCompatActivity) {
            if (ctx is Activity) return null
            if (ctx is ContextWrapper) ctx = ctx.baseContext else return null
        }
        return ctx
    }

    open fun attachProxy() {
        if (attached) {
            // While attached, sets the proxy view's proxy back to this page's proxy.
            proxy.getProxyView()?.proxy = proxy
        }
    }

    /** 已附着时重新附着代理并返回 true */
    open fun reattachProxy(): Boolean {
        if (attached) {
            attachProxy()
            return true
        }
        return false
    }


    open fun setPrimarySelected(selected: Boolean) {
        getBindingHolder().toggleButton().isSelected = selected
    }

    open fun computeMode(): Int {
        // Returns -1 only when unlock is required and isLocked is true, so a VIP user always gets
        // 1.
        if (unlockRequired && isLocked()) {
            return -1
        }
        return 1
    }

    fun getMode(): Int {
        return SortOrder.SortOrderHelper.INSTANCE.combine(state, computeMode())
    }

    // ControllerInterface: the unlock state is the page's mode, the prompt is its VIP tip.
    override fun getUnlockState(): Int = getMode()

    /**
     * The prompts go through enterMode and exitMode, so they follow the same getMode skip checks.
     */
    override fun showUnlockPrompt() = enterMode()

    override fun hideUnlockPrompt() = exitMode()

    // AdaptiveUiListener: pages that follow the layout value override this.
    override fun onAdaptiveUiValuesChanged(value: Int) {}

    /**
     * 统一 OnClickListener 分发：
     * - 在主按钮未按下等前置检查通过后委托给外部监听器
     */
    fun setGuardedClickListener(view: View, listener: View.OnClickListener?) {
        if (listener == null) {
            view.setOnClickListener(null)
            return
        }
        // The wrapped listener gets the held-button and fast-click guard from dispatchClick.
        view.setOnClickListener { clicked -> dispatchClick(this, listener, clicked) }
    }


    /**
     * Used as the key for every UnlockHelper check and record in this class.
     */
    abstract fun getModeId(): Int


    /**
     * 获取锁定ID列表
     * 返回 null 或空数组时只检查模块级别的解锁状态
     */
    open fun getLockedIds(): IntArray? = null


}
