/*
 * Runs the muscle editing panel on a MuscleTouchDrawProxy session, which refuses new layers once
 * 12 exist and shows a limit dialog instead. A two-finger touch that starts on the selected
 * drawable goes to gestureDispatcher, which scales, moves and rotates it; other touches go to the
 * session first. stateHolder is built with initState and is given the session in onHostAttached
 * and the MuscleStateController in ControllerContent; initState takes one of each and links the
 * proxy's observers and the state's listener both ways. A layer deletion sets pendingRefresh, and
 * the next onResume then recomputes the unlock flag and mode.
 */
package unnamed

import android.graphics.Color
import android.view.MotionEvent
import android.view.View
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.lifecycle.lifecycleScope
import com.ralbenex.body.databinding.CtlBbComposeBinding
import com.ralbenex.body.databinding.FragmentBodyBeautifyBinding
import com.ralbenex.bodybeautify.controller.compose.ComposeController
import com.ralbenex.codeutils.NetworkUtils
import com.ralbenex.commont.R
import com.ralbenex.commont.dialog.DialogBuildFactory
import com.ralbenex.commont.liveeventbus.MessageBus
import com.ralbenex.database.TelsaTecDatabase
import com.ralbenex.database.bean.MuscleBean
import com.ralbenex.tutorial.TutorialDetailFragment
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class MuscleComposeController(
    binding: FragmentBodyBeautifyBinding,
    host: OrgDrawProxyView,
    adaptiveSource: BodyTagController
) : ComposeController(binding, host, adaptiveSource) {

    val config by lazy { MuscleDataFactory.CacheDataRef() }

    private val renderHelper by lazy { GlideImageLoader(binding.root.context) }

    /**
     * Holds the session in its first slot and the state controller in its second; initState,
     * passed in here, is the callback that takes one of each.
     */
    val stateHolder by lazy { TwoSlotDispatcher<MuscleTouchDrawProxy, MuscleStateController>(::initState) }

    // 是否待刷新
    private var pendingRefresh = false

    /**
     * Set only on ACTION_POINTER_DOWN when both first pointers lie on the selected drawable. While
     * it is non-null, every event goes to gestureDispatcher. The next ACTION_DOWN or
     * ACTION_POINTER_DOWN clears it.
     */
    private var pinchTarget: ControlledDrawable? = null

    val gestureDispatcher by lazy {
        TouchGestureDetector().apply {
            listener = object : TouchGestureDetector.NoOpGestureListener() {
                // 最小缩放值
                private val minScale = 0.2f

                // 最大缩放值
                private val maxScale = 20f
                override fun onScale(
                    event: MotionEvent,
                    factor: Float,
                    focusX: Float,
                    focusY: Float
                ) {
                    // The factor is trimmed so the resulting scale stays within 0.2 to 20.
                    // Example: at scale 10 with factor 3 the result would be 30, so the factor
                    // becomes 20 / 10 = 2 and the scale lands exactly on 20. At scale 0.5 with
                    // factor 0.2 the result would be 0.1, so the factor becomes 0.2 / 0.5 = 0.4.
                    pinchTarget?.let {
                        var newFactor = factor
                        val currentScale = it.getUniformScale()
                        val potentialNewScale = currentScale * newFactor
                        if (potentialNewScale > maxScale) {
                            newFactor = maxScale / currentScale
                        } else if (potentialNewScale < minScale) {
                            newFactor = minScale / currentScale
                        }
                        val center = it.center
                        // Scales about the drawable's own center rather than the pinch focus
                        // point, so the drawable grows in place.
                        it.scaleAt(newFactor, newFactor, center.x, center.y)
                        invalidate()
                    }
                }

                override fun onMove(event: MotionEvent, dx: Float, dy: Float) {
                    pinchTarget?.let {
                        it.translateBy(dx, dy)
                        invalidate()
                    }
                }

                override fun onRotate(
                    event: MotionEvent,
                    deltaDegrees: Float,
                    pivotX: Float,
                    pivotY: Float
                ) {
                    pinchTarget?.let {
                        val center = it.center
                        // Like scaling, rotation pivots on the drawable's center, not on the pivot
                        // the detector reports.
                        it.rotateAt(deltaDegrees, center.x, center.y)
                        invalidate()
                    }
                }
            }
        }
    }

    /**
     * Returns null while viewBinding is null. Otherwise it builds the session and attaches
     * listeners for layer cloning and deletion.
     */
    override fun createSession(): BaseSession? {
        if (viewBinding != null) {
            return MuscleTouchDrawProxy(
                getHostContext(),
                lifecycleOwner,
                proxy,
                renderHelper,
            )
                .addLayerAddListener(object : StickerContainer.CloneListener {
                    override fun onClone(controller: StickerContainer.StickerController): Boolean {
                        (getCurrentSession() ?: return true).apply {
                            // The layer cap is 12. With 11 layers a clone returns false; with 12
                            // it shows the limit dialog and returns true. With no current session
                            // it also returns true.
                            if (this.getLayerCount() >= 12) {
                                this@MuscleComposeController.onLimitReached()
                                return true
                            }
                        }
                        return false
                    }
                })
                .addLayerRemoveListener(object : StickerContainer.DeleteListener {
                    override fun onDelete(controller: StickerContainer.StickerController): Boolean {
                        // Refreshing is left to onResume, which recomputes the unlock flag and
                        // mode from the remaining layers.
                        pendingRefresh = true
                        return false
                    }
                })
        }
        return null
    }

    private fun onLimitReached() {
        // Does nothing without a fragment. Otherwise it shows a single-button dialog that joins
        // two limit strings with a newline, uses black action text and cannot be dismissed by
        // touching outside it.
        val fragment = rootBinding.fragment ?: return
        val builder = DialogBuildFactory(fragment)
            .newTextDialogBuilder()
            .setTitleRes(com.ralbenex.commont.R.string.dialog_tip)
            .setConfirmButtonRes(com.ralbenex.commont.R.string.dialog_confirm)
            .setActionTextOnly(
                String.format(
                    "%s\n%s",
                    StringResolver2.getString(com.ralbenex.body.R.string.muscle_num_limit),
                    StringResolver2.getString(com.ralbenex.body.R.string.muscle_num_limit_two)
                )
            )
            .setSingleButton(true)
        builder.buildContent().actionItem?.textColor = Color.BLACK
        val infoDialog = builder.build()
        infoDialog.setCanceledOnTouchOutside2(false)
        infoDialog.bindVisibility(true).showDialog()
    }

    override fun setupComposeContent() {
        super.setupComposeContent()
        TimingLogger.startTiming("MuscleComposeController onStart")
        // The stored class names are read on the IO dispatcher. The tutorial view is then shown on
        // Main only if getTitle() is among them, and hidden otherwise.
        lifecycleOwner.lifecycleScope.launch(Dispatchers.IO) {
            val list = TelsaTecDatabase.getDatabase(rootBinding.root.context)
                .getStickersIdDao()
                .getAll().map { it.className }
            withContext(Dispatchers.Main) {
                bindingHolder.getTutorialView()?.visibility =
                    if (list.contains(getTitle())) View.VISIBLE else View.GONE
            }
        }
        // Runs at once, without waiting for the query above.
        proxy.invalidate()
    }

    override fun onRelease() {
        stateHolder.reset()
    }

    override fun onHostDetached(session: BaseSession?) {
        super.onHostDetached(session)
    }

    override fun confirm() {
        // Only a modified session takes the render-and-save path; an unmodified or missing session
        // goes straight to the base confirm.
        val session = getCurrentSession()
        if (session != null && session.isModified()) {
            // A save already in progress returns without calling confirm, so the running save
            // finishes the edit once.
            if (session.isSaving()) {
                return
            }
            MessageBus.INSTANCE.showLoad(null, true)
            // The bitmap is rendered on Main and the record is pushed on IO. The result is then
            // stored only if a bitmap came back.
            lifecycleOwner.lifecycleScope.launch(Dispatchers.Main) {
                val bitmap = session.renderResult()
                if (bitmap != null) {
                    withContext(Dispatchers.IO) {
                        // Push first, then attach the record to whatever current is after the
                        // push.
                        BeautifyOperateStack.getInstance().pushOperate(proxy)
                        BeautifyOperateStack.getInstance().current?.operate = session.createRecord()
                    }
                    with(HdRenderer) { proxy.storeBitmapWithMask(bitmap, null) }
                }
            }.invokeOnCompletion {
                MessageBus.INSTANCE.hideLoad()
                super@MuscleComposeController.confirm()
            }
            return
        }
        super.confirm()
    }

    override fun showTutorial() {
        super.showTutorial()
        val fragment = rootBinding.fragment
        fragment?.start(TutorialDetailFragment.newInstance(sign = getTitle()))
    }

    override fun getTitle(): String = "\u808c\u8089\u7d20\u6750"

    override fun getLockedIds(): IntArray = intArrayOf(1)

    override fun onResume() {
        super.onResume()
        // The argument is ignored by the override below, so the selection state follows
        // hasChanges().
        setPrimarySelected(true)
        if (pendingRefresh) {
            val session = getCurrentSession()
            // The unlock flag is set only while a session exists and still reports a special
            // layer.
            setUnlockRequired(session != null && session.hasSpecialLayer())
            updateMode()
            pendingRefresh = false
        }
    }

    fun useComposePanel(): Boolean = true

    override fun setPrimarySelected(z: Boolean) {
        // Passes hasChanges() whatever z is, so callers cannot force the primary selection on or
        // off.
        super.setPrimarySelected(hasChanges())
    }

    /**
     * Ignores layer and index; the result is true only when a session exists and is in edit mode.
     */
    fun canHandleLayer(layer: ControlledDrawable, index: Int): Boolean {
        val session = getCurrentSession() ?: return false
        return session.isEditMode()
    }

    override fun isCompareEnabled(): Boolean = false

    override fun onHostAttached(session: BaseSession?) {
        super.onHostAttached(session)

        // Only a muscle session supplies the first slot. The MuscleStateController for the second slot comes
        // from ControllerContent.
        val operation = session as? MuscleTouchDrawProxy ?: return
        stateHolder.setAAndDispatch(operation)
    }

    override fun onViewDestroyed() {
        getCurrentSession()?.onDestroy()
    }

    /**
     * A pinch starts only on a second pointer. Every other event goes to the detector while a
     * pinch is active, and otherwise to the session and then the base class.
     */
    override fun onTouchEvent(event: MotionEvent): Boolean {

        when (event.actionMasked) {
            MotionEvent.ACTION_POINTER_DOWN -> {

                pinchTarget = null

                val targetDrawable = getCurrentSession()?.getSelectedDrawable()

                // With no selection or fewer than two pointers, pinchTarget stays null and the
                // base class handles the event.
                if (targetDrawable == null || event.pointerCount < 2) {
                    return super.onTouchEvent(event)
                }

                // Edit mode or a disabled drawable also keeps the pinch off, leaving the event to
                // the base class.
                if (getCurrentSession()?.isEditMode() == true || targetDrawable.enabled.not()) {
                    return super.onTouchEvent(event)
                }

                val p0x = event.getX(0)
                val p0y = event.getY(0)
                val p1x = event.getX(1)
                val p1y = event.getY(1)

                // both pointers must lie on the selected drawable to start a pinch
                if (targetDrawable.containsPoint(p0x, p0y) && targetDrawable.containsPoint(p1x, p1y)) {
                    pinchTarget = targetDrawable
                }
            }

            MotionEvent.ACTION_DOWN -> {
                pinchTarget = null
            }

            else -> {}
        }

        // While a pinch is active, moves and ups never reach the session, so its layers cannot
        // react mid-gesture.
        return if (pinchTarget != null) {
            gestureDispatcher.handleTouch(event)
        } else {
            // The session's layers take the gesture first (as LongLegs hands its session the touch).
            getCurrentSession()?.handleTouch(event) == true || super.onTouchEvent(event)
        }
    }

    override fun getCurrentSession(): MuscleTouchDrawProxy? {
        // Yields null when the base session is of another type, which makes every muscle-specific
        // path a no-op.
        return super.getCurrentSession() as? MuscleTouchDrawProxy
    }

    /**
     * Links the two slots in both directions. Proxy strength, selection and editing mode flow into
     * the state, and state changes call back into the proxy.
     */
    private fun initState(
        drawProxy: MuscleTouchDrawProxy,
        state: MuscleStateController
    ) {
        drawProxy.observeStrength(lifecycleOwner) { value ->
            state.setCurrentValue(value)
        }

        drawProxy.observeSelection(lifecycleOwner) {
            // The panel is enabled only while something is selected.
            state.isEnabled = it != null
        }
        drawProxy.observeEditingMode(lifecycleOwner) { editing ->
            state.isUseAltValue = editing
        }
        state.setOnMuscleStateListener(object : MuscleStateController.OnMuscleStateListener {
            override fun onUseAltValueChanged(z: Boolean) {
                drawProxy.setEditing(z)
            }

            override fun onRangeStart() {
                drawProxy.applyAlphaToSelection()
            }

            override fun onValueChanged(f: Float) {
                drawProxy.setStrengthAndApply(f)
            }

            override fun onRangeEnd() {
                drawProxy.showTouchIndicatorNow()
            }

            override fun onMuscleBeanClicked(bean: MuscleBean, function: () -> Unit) {
                // The same cap of 12 as the clone listener; at the limit the dialog shows and no
                // coroutine starts.
                if (drawProxy.getLayerCount() >= 12) {
                    return onLimitReached()
                }
                // An uncached bean needs the network. A cached one can still be added offline
                // (the cache is asked off the click, isCached suspends).
                lifecycleOwner.lifecycleScope.launch {
                    // The toast and early return apply only when offline and the bean is not
                    // cached.
                    if (!NetworkUtils.isConnected() && drawProxy.getBitmapLoader().isCached(bean).not()) {
                        MessageBus.INSTANCE.postToastRes(R.string.not_network, 0, null)
                        return@launch
                    }
                    // After the bean is added, this callback selects the primary item and runs the
                    // caller's function.
                    drawProxy.addMuscleBean(bean) {
                        setPrimarySelected(true)
                        function()
                    }
                    // Any bean with vip above zero marks the panel as needing unlock and updates
                    // the mode.
                    if (bean.vip > 0) {
                        setUnlockRequired(true)
                        updateMode()
                    }
                }
            }
        })
    }

    @Composable
    override fun ControllerContent(i: Int) {
        WithNoRippleIndication {
            val context = LocalContext.current
            // remember keeps one MuscleStateController per composition, so the second slot is set once
            // rather than on every recomposition.
            val state = remember {
                // Created once inside remember and handed to stateHolder as its second slot;
                // searchMaterial is converted to a MuscleBean for it.
                MuscleStateController(
                    context,
                    renderHelper,
                    config,
                    MuscleMaterialSearchSource.asMuscleBean(searchMaterial),
                ).also {
                    stateHolder.setBAndDispatch(it)
                }
            }
            // consumeOtherPointers is applied to the panel's modifier along with the shared state
            // and the index i.
            Muscle(
                Modifier
                    .consumeOtherPointers(),
                state,
                i
            )
        }
    }
}
