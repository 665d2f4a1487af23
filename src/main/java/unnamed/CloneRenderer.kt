/*
 * Switches a clone tool between two controllers that draw through one shared BaseCloneDrawProxy.
 * Mode 0 uses the CloneColorFilterController passed in, and mode 1 uses a lazily built
 * CloneTampDrawProxy over that controller's proxy. Callbacks set on the renderer are kept in
 * fields. On each switch they are detached from the old controller, attached to the new one, and
 * replayed with its current erase and availability state. The primary controller is started at
 * construction.
 */
package unnamed

import android.content.Context
import androidx.lifecycle.LifecycleOwner
import com.ralbenex.photoeraser.controller.clone.BaseCloneDrawProxy
import com.ralbenex.photoeraser.controller.clone.CloneColorFilterController
import com.ralbenex.photoeraser.controller.clone.CloneDrawProxyDelegate
import com.ralbenex.photoeraser.controller.clone.CloneTampDrawProxy

class CloneRenderer(
    val controller2: CloneColorFilterController
) : ControllerDelegate(controller2), BaseCanvasView, BaseSession {

    /**
     * Writing this directly does not swap the controller; setMode2 compares against it to skip
     * redundant switches.
     */
    var mode = 0

    /**
     * These four fields hold the callbacks given to the setter overrides below, so bindCloneView
     * can reattach them to whichever controller becomes active.
     */
    private var onLeftChanged: ((Boolean) -> Unit)? = null

    private var onRightChanged: ((Boolean) -> Unit)? = null

    private var onStop: (() -> Unit)? = null

    private var onReset: (() -> Unit)? = null

    /**
     * Built on the first switch to mode 1; it wraps controller2's proxy, so both modes draw into
     * the same view.
     */
    private val drawProxy: Lazy<CloneTampDrawProxy> = lazy {
        CloneTampDrawProxy(controller2.proxy)
    }

    init {
        controller2.start()
    }

    constructor(
        context: Context,
        hostView: OrgDrawProxyView,
        owner: LifecycleOwner
    ) : this(
        CloneColorFilterController(BaseCloneDrawProxy(context, hostView, owner))
    )

    /**
     * The old controller is stopped and cleared of callbacks before the swap, so it stops
     * reporting to the UI. For a value other than 0 or 1, the current controller stays but is
     * still restarted and rebound. The final invalidate redraws the shared view with the new tool.
     */
    fun setMode2(newMode: Int) {
        if (mode == newMode) {
            return
        }
        mode = newMode
        controller.stop()
        unbindCloneView(controller)

        when(newMode){
            0 -> {
                setController(controller2)
            }
            1 -> {
                setController(drawProxy.value)
            }
        }

        controller.start()
        bindCloneView(controller)
        controller2.proxy.view.invalidate()
    }

    /**
     * isErasing and isAvailable are reported at once, so listeners match the new controller
     * without waiting for its next event; the proxy reads the tool type through the supplier.
     */
    fun bindCloneView(delegate: CloneDrawProxyDelegate) {
        delegate.setEraseModeListener(onLeftChanged)
        delegate.setOnEraseModel(onRightChanged)
        delegate.setOnEndEdit(onStop)
        delegate.setOnBeginEdit(onReset)

        getCurrentDrawProxy().setModeSupplier(delegate::getToolType)
        onLeftChanged?.invoke(delegate.isErasing())
        onRightChanged?.invoke(delegate.isAvailable())
    }

    /**
     * Each setter records its callback as well as forwarding it, so a later setMode2 can hand it
     * on.
     */
    override fun setOnEraseModel(listener: ((Boolean) -> Unit)?) {
        onRightChanged = listener
        super.setOnEraseModel(listener)
    }

    override fun setEraseModeListener(listener: ((Boolean) -> Unit)?) {
        onLeftChanged = listener
        controller.setEraseModeListener(listener)
    }

    override fun setOnEndEdit(callback: (() -> Unit)?) {
        super.setOnEndEdit(callback)
        onStop = callback
    }

    override fun setOnBeginEdit(listener: (() -> Unit)?) {
        super.setOnBeginEdit(listener)
        onReset = listener
    }

    fun unbindCloneView(delegate: CloneDrawProxyDelegate) {
        delegate.setEraseModeListener(null)
        delegate.setOnEraseModel(null)
        delegate.setOnEndEdit(null)
        delegate.setOnBeginEdit(null)
    }

    fun getCurrentDrawProxy(): BaseCloneDrawProxy = controller.proxy

    /**
     * Only controller2's proxy is destroyed, because CloneTampDrawProxy reuses that same proxy.
     */
    override fun onDestroy() {
        controller2.proxy.onDestroy()
        controller2.dispose()
        // Checked so destroying does not create the proxy just to dispose it.
        if (drawProxy.isInitialized()){
            drawProxy.value.dispose()
        }
    }
}
