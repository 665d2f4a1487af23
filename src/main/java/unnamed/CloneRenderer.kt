package unnamed

import android.content.Context
import androidx.lifecycle.LifecycleOwner
import com.ralbenex.photoeraser.controller.clone.BaseCloneDrawProxy
import com.ralbenex.photoeraser.controller.clone.CloneColorFilterController
import com.ralbenex.photoeraser.controller.clone.CloneDrawProxyDelegate
import com.ralbenex.photoeraser.controller.clone.CloneTampDrawProxy

class CloneRenderer(
    val controller2: CloneColorFilterController
) : ControllerDelegate(controller2), BaseCanvasView, Cancellable {

    var mode = 0

    private var onLeftChanged: ((Boolean) -> Unit)? = null

    private var onRightChanged: ((Boolean) -> Unit)? = null

    private var onStop: (() -> Unit)? = null

    private var onReset: (() -> Unit)? = null

    /**
     * Created only on the first switch to mode 1; it wraps controller2's draw proxy.
     */
    private val drawProxy: Lazy<CloneTampDrawProxy> = lazy {
        CloneTampDrawProxy(controller2.getDrawProxy())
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
     * Mode 0 uses controller2 and 1 the wrapping proxy; any other value keeps the current
     * controller but still stops, restarts and rebinds it.
     */
    fun setMode2(newMode: Int) {
        if (mode == newMode) {
            return
        }
        mode = newMode
        controller.stop()
        // Detach listeners so the stopped controller no longer reports.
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
        // Reattaches the stored listeners and immediately pushes the new controller's state to
        // them.
        bindCloneView(controller)
        controller2.getDrawProxy().view.invalidate()
    }

    fun bindCloneView(delegate: CloneDrawProxyDelegate) {
        delegate.setOnFinishListener(onLeftChanged)
        delegate.setOnToggleListener(onRightChanged)
        delegate.addCallback(onStop)
        delegate.setOnCancelListener(onReset)

        getCurrentDrawProxy().setModeSupplier(delegate::getDefaultMode)
        onLeftChanged?.invoke(delegate.isColorFiltered())
        onRightChanged?.invoke(delegate.isDrawingEnabled())
    }

    override fun setOnToggleListener(listener: ((Boolean) -> Unit)?) {
        // Stored so bindCloneView can reattach it after a mode switch.
        onRightChanged = listener
        super.setOnToggleListener(listener)
    }

    override fun setOnFinishListener(listener: ((Boolean) -> Unit)?) {
        onLeftChanged = listener
        controller.setOnFinishListener(listener)
    }

    override fun addCallback(callback: (() -> Unit)?) {
        super.addCallback(callback)
        onStop = callback
    }

    override fun setOnCancelListener(listener: (() -> Unit)?) {
        super.setOnCancelListener(listener)
        onReset = listener
    }

    fun unbindCloneView(delegate: CloneDrawProxyDelegate) {
        delegate.setOnFinishListener(null)
        delegate.setOnToggleListener(null)
        delegate.addCallback(null)
        delegate.setOnCancelListener(null)
    }

    /**
     * Follows whichever controller the current mode selected.
     */
    fun getCurrentDrawProxy(): BaseCloneDrawProxy = controller.getDrawProxy()

    override fun onDestroy() {
        controller2.getDrawProxy().onDestroy()
        controller2.onReset()
        // Checked so destroying does not create the proxy just to reset it.
        if (drawProxy.isInitialized()){
            drawProxy.value.onReset()
        }
    }
}
