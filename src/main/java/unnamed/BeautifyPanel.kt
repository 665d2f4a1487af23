/*
 * Runs a beauty-editing panel over the host's edit canvas. It takes a BeautyFilter and a
 * BeautifyBindingDelegate from the host store, creating and storing each on first use, and drives
 * a GpuFilterController that reports changes back through onFilterChainChanged. onAttach attaches
 * the controller and starts observing the filter's busy flag, and onReset undoes both. On save, a
 * changed BeautifyChain is processed on the IO dispatcher and the controller's image is committed
 * before the base save runs.
 */
package unnamed

import android.graphics.Canvas
import android.view.MotionEvent
import android.view.View
import android.widget.LinearLayout
import androidx.databinding.ViewDataBinding
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import com.ralbenex.body.databinding.FragmentBodyBeautifyBinding
import com.ralbenex.commont.liveeventbus.MessageBus
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * 美容面板的父类
 */
abstract class BeautifyPanel<T : ViewDataBinding>(
    binding: FragmentBodyBeautifyBinding, jd: EditHost, zy: PanelConfig
) : BasePanel<T, FragmentBodyBeautifyBinding>(binding, jd),
    GpuFilterController.FilterCallback {
    /**
     * Supplies the panel index and the type passed to BeautifyProcessor in processChain.
     */
    protected val config = zy

    private val container: LinearLayout = binding.headContainer

    // 从 host 的缓存中取出 BeautyFilter，不存在时创建并放入缓存
    private val beautyFilter: BeautyFilter by lazy {
        // The class name is the store key, so every panel sharing this host's store reuses one
        // filter instance.
        val key = BeautyFilter::class.java.name
        if (jd.getStore().contains(key)) {
            val cached = jd.getStore().get(key)
            if (cached is BeautyFilter) {
                cached
            } else {
                // If the key holds another type, the mismatch is reported and a fresh filter is
                // used without being stored, so the stored value stays as it was.
                ErrorReporter.report(
                    RuntimeException(
                        "key{$key} 重复了！ 需要的的是 ${BeautyFilter::class.java.canonicalName} ,发现的是 $cached"
                    )
                )
                BeautyFilter()
            }
        } else {
            val created = BeautyFilter()
            // The filter is stored with first argument 1, while the delegate below uses 0; the
            // store defines what that argument means.
            jd.getStore().put(1, key, created)
            created
        }
    }

    private val controller: GpuFilterController by lazy {
        GpuFilterController(jd, getLifecycleOwner())
    }

    override fun getDelegate(): PanelDelegate = getBindingDelegate()

    // 从 host 的缓存中取出 BeautifyBindingDelegate，不存在时创建并放入缓存
    override fun getBindingDelegate(): BindingDelegate {
        val host = getHost()
        val key = BeautifyBindingDelegate::class.java.name
        return if (host.getStore().contains(key)) {
            val cached = host.getStore().get(key)
            if (cached is BeautifyBindingDelegate) {
                cached
            } else {
                ErrorReporter.report(
                    RuntimeException(
                        "key{$key} 重复了！ 需要的的是 ${BeautifyBindingDelegate::class.java.canonicalName} ,发现的是 $cached"
                    )
                )
                BeautifyBindingDelegate(getPanelBinding())
            }
        } else {
            val created = BeautifyBindingDelegate(getPanelBinding())
            host.getStore().put(0, key, created)
            created
        }
    }

    override fun getPanelMode() = BeautifyMode

    protected fun container() = container


    /**
     * Mirrors the filter's busy LiveData through observer; while it is true, the hint view is
     * hidden instead of shown.
     */
    private var busy = false

    private val observer by lazy {
        Observer<Boolean> {
            busy = it
        }
    }

    private val hideRunnable by lazy {
        Runnable {
            binding.hintView.visibility = View.GONE
        }
    }


    /**
     * Set on ACTION_DOWN and cleared on ACTION_UP, ACTION_CANCEL or reset.
     */
    private var touching = false

    override fun onAttach() {
        controller().attach(this)
        beautyFilter().getBusyState().observe(getLifecycleOwner(), observer())
    }

    /**
     * 重置面板状态
     */
    override fun onReset() {
        touching = false
        Logger.debug("test_", "======reset")
        controller().detach()

        beautyFilter().getBusyState().removeObserver(observer())
        // Removing the pending hide first keeps a delayed hide from running after the reset; the
        // view is then hidden at once.
        getPanelBinding().hintView.removeCallbacks(hideRunnable())
        getPanelBinding().hintView.visibility = View.GONE
        invalidate()
    }

    override fun onSave() {

        val chain = controller().getChain()
        // A chain of another type, or one with no changes, skips processing and goes straight to
        // the base save.
        if (chain is BeautifyChain && !chain.noChange()) {
            MessageBus.INSTANCE.showLoad(null, true)
            // 执行耗时操作
            getLifecycleOwner().lifecycleScope.launch {
                // Processing waits until the controller is ready, so it works on the current chain
                // state.
                controller().awaitReady()

                val result = withContext(Dispatchers.IO) {
                    // The host state is pushed onto the operate stack before processing, on the IO
                    // dispatcher.
                    BeautifyOperateStack.getInstance().pushOperate(getHost())
                    processChain(chain)
                }

                BeautifyOperateStack.getInstance().getCallback()?.onSaved(result)
                ResultHelper.commit(getHost(), controller().getImage())
                // The base save runs only after the result callback and commit. invokeOnCompletion
                // hides the loading indicator whether the coroutine finishes, fails or is
                // cancelled.
                super.onSave()
            }.invokeOnCompletion {
                MessageBus.INSTANCE.hideLoad()
            }
        } else {
            super.onSave()
        }
    }


    // 统一绘制
    override fun onDraw(canvas: Canvas) {
        // In edit mode the base drawing is always used. Otherwise the controller's image is drawn
        // with the host display matrix, if there is one.
        if (edit()) super.onDraw(canvas) else {
            val image = controller().getImage()
            if (image != null) {
                image.render(canvas, getHost().getDisplayMatrix())
            } else {
                super.onDraw(canvas)
            }
        }
    }


    override fun onFilterChainChanged(image: ImageWrapper?) {
        invalidate()
        (controller().getChain() as? BeautifyChain)?.apply {
            // If a change arrives while not busy, the hint is shown and hidden 5000 ms later. A
            // second change 3000 ms in cancels that timer and starts a new 5000 ms one. A change
            // while busy hides the hint.
            if (!isOnlyBeautifyImage()) {
                getPanelBinding().hintView.visibility = if (!busy) View.VISIBLE else View.GONE
                getPanelBinding().hintView.removeCallbacks(hideRunnable())
                if (!busy) {
                    getPanelBinding().hintView.postDelayed(hideRunnable(), 5000)
                }
            }
        }
    }

    override fun getPanelIndex() = config.getIndex()

    override fun isPreviewEnabled() = true

    override fun isFilterEnabled() = true

    override fun getPanelOffset() = 0

    /**
     * The same shared filter is returned for every chain passed in.
     */
    override fun getFilter(l: FilterChain<*>): GPUImageFilter {
        return beautyFilter
    }

    override fun consumeBack(): Boolean {
        return super.consumeBack()
    }

    protected suspend fun processChain(hx: BeautifyChain): ProcessResult<*, *> =
        BeautifyProcessor(config.type).process(hx)

    private var touchEnabled = true

    /**
     * 禁止 touch 事件分发到画布
     */
    fun disableTouch() {
        touchEnabled = false
    }

    /**
     * 恢复 touch 事件分发到画布
     */
    fun enableTouch() {
        touchEnabled = true
    }

    override fun handleTouch(event: MotionEvent): Boolean {

        // While disabled, events return false without updating touching or reaching the base
        // handler.
        if (!touchEnabled) return false

        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> touching = true
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                touching = false
            }

            else -> {}
        }

        return super.handleTouch(event)
    }

    fun beautyFilter() = beautyFilter
    fun controller() = controller

    fun config() = config
    fun hideRunnable() = hideRunnable
    fun observer() = observer

    /**
     * Resets the controller and the filter parameters, then redraws so the canvas shows the reset
     * state.
     */
    fun resetBeauty() {
        controller().reset()
        beautyFilter().resetParams()
        invalidate()
    }

}
