/*
 * Runs a body-editing panel where the user places up to eight shapes on an overlay and stretches
 * them with two sliders. A single shape can also be moved, scaled and rotated with two fingers.
 * interceptTouch picks that shape into item when a second finger lands, and handleTouchEvent then
 * sends events to the gesture detector instead of the base class. Slider values reach the overlay
 * through onValueChange and are copied again in onLayerChanged. refresh renders the overlay
 * preview, records it on the operate stack and re-attaches the proxy.
 */
package unnamed

import android.graphics.Canvas
import android.graphics.Color
import android.view.MotionEvent
import android.view.View
import androidx.lifecycle.lifecycleScope
import com.ralbenex.body.R
import com.ralbenex.body.databinding.CtlBbPlumpBinding
import com.ralbenex.body.databinding.FragmentBodyBeautifyBinding
import com.ralbenex.commont.dialog.DialogBuildFactory
import com.ralbenex.commont.liveeventbus.MessageBus
import com.ralbenex.commont.widget.slider.SliderCompat
import com.ralbenex.commont.widget.slider.TextSliderCompat
import com.ralbenex.database.TelsaTecDatabase
import com.ralbenex.tutorial.TutorialDetailFragment
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import unnamed.StickerGroup.ControlListener
import unnamed.StickerGroup.StickerController
import unnamed.TouchGestureDetector.NoOpGestureListener

/**
 * 丰满
 */
internal class PlumpBeautifyFragment(
    binding: FragmentBodyBeautifyBinding,
    jd: OrgDrawProxyView,
    private val limits: BodyTagController,
) : BaseBeautifyFragment<CtlBbPlumpBinding, FragmentBodyBeautifyBinding>(binding, jd),
    TextSliderCompat.SliderListener {

    /**
     * The result is always a BeautifyViewsImpl bound to rootBinding, even when the cache holds
     * something else under this key, so callers can rely on that type.
     */
    override fun createBindingHolder(): BeautifyPresenter {
        val proxy = getProxy()
        val key = BeautifyViewsImpl::class.java.name
        // 按类名在代理上复用同一实例；类型不符时上报并新建（不写回）
        val holder = if (proxy.holders.contains(key)) {
            val cached = proxy.holders.get(key)
            if (cached !is BeautifyViewsImpl) {
                reportError(
                    RuntimeException(
                        "key{$key} \u91cd\u590d\u4e86\uff01 \u9700\u8981\u7684\u7684\u662f " +
                                BeautifyViewsImpl::class.java.canonicalName +
                                " ,\u53d1\u73b0\u7684\u662f " + cached
                    )
                )
                BeautifyViewsImpl(rootBinding)
            } else {
                cached
            }
        } else {
            BeautifyViewsImpl(rootBinding).also {
                proxy.holders.put(0, key, it)
            }
        }
        return holder
    }

    /**
     * The shape currently driven by two-finger gestures, or null when touches should go to the
     * base class. It is cleared on every ACTION_DOWN and chosen again only on ACTION_POINTER_DOWN.
     */
    private var item: ControlledDrawable? = null

    /**
     * Created on first use, which can be a dismiss call from onHide or onLeave; it is drawn on
     * every onDraw.
     */
    private val tipHost by lazy {
        TooltipsKt.attachBalloon(this)
    }

    /**
     * Centring at 8dp plus half the drawable height puts the tip's top edge 8dp below the parent's
     * top, horizontally centred, for 5000 ms.
     */
    private val plumpTip by lazy {
        tipHost.newTip()
            .duration(5000L)
            .layout { drawable, parentWidth, _ ->
                drawable.centerAt(
                    parentWidth / 2,
                    context.dpToPx(8f) + drawable.intrinsicHeight / 2
                )
            }
            .content {
                tipDarkDrawable(R.string.plum_tip)
            }
            .build()
    }

    /**
     * Inside lambdas in this class, the implicit lambda parameter `it` shadows this property, so
     * in the forEach of interceptTouch `it` is a shape, not the detector.
     */
    private val it by lazy {
        TouchGestureDetector().apply {
            setListener(PlumpTransform())
        }
    }


    /**
     * Applies gesture deltas only to item and does nothing while it is null; each change
     * invalidates the fragment so the shape is redrawn.
     */
    inner class PlumpTransform() : NoOpGestureListener() {
        private val MAX_SCALE =  20.0f
        private val MIN_SCALE =  0.2f

        override fun onScale(event: MotionEvent, scaleFactorDelta: Float, focusX: Float, focusY: Float) {
            item?.apply {
                val current = getUniformScale()
                val projected = current * scaleFactorDelta
                // The factor is cut so the resulting scale stays within 0.2..20. Example: current
                // 10 and delta 3 project to 30, so the factor becomes 20/10 = 2 and the scale ends
                // at 20. Current 0.5 and delta 0.2 project to 0.1, so the factor becomes 0.4 and
                // the scale ends at 0.2.
                val clampedFactor = when {
                    projected > MAX_SCALE -> MAX_SCALE / current
                    projected < MIN_SCALE -> MIN_SCALE / current
                    else -> scaleFactorDelta
                }
                // Scaling is about the shape's own centre, so focusX and focusY are ignored.
                scaleAtCenter(clampedFactor, clampedFactor)
                this@PlumpBeautifyFragment.invalidate()
            }
        }

        override fun onMove(event: MotionEvent, deltaX: Float, deltaY: Float) {
            item?.apply {
                translateBy(deltaX, deltaY)
                this@PlumpBeautifyFragment.invalidate()
            }
        }

        override fun onRotate(event: MotionEvent, deltaAngleDeg: Float, focusX: Float, focusY: Float) {
            item?.apply {
                // Rotation is likewise about the shape's centre, not the gesture focus.
                rotateAtCenter(deltaAngleDeg)
                this@PlumpBeautifyFragment.invalidate()
            }
        }

    }

    override fun canSlide(slider: SliderCompat) = !isPressed2()


    override fun getTitleRes() = limits.textRes
    override fun getTitle() = "丰满"

    override fun onInit() {
        // The keyword query runs on IO while the slider setup below continues at once without
        // waiting for it; only the tip view's visibility waits for the result.
        lifecycleOwner.lifecycleScope.launch(Dispatchers.IO) {
            val list =
                TelsaTecDatabase.getDatabase(rootBinding.root.context).getStickersIdDao()
                    .getAllKeywords()

            withContext(Dispatchers.Main) {
                baseViewModel.getTipView()?.visibility =
                    when (list.find { it == getTitle() }) {
                        null -> {
                            View.GONE
                        }

                        else -> {
                            View.VISIBLE
                        }
                    }
            }
        }


        binding?.sizeSlider?.setShowValue(20f)
        binding?.lightSlider?.setFirstValue(0.5f)
        setPrimarySelected(true)
        plumpTip?.show()
    }

    override fun getStubId() = R.id.ctl_plumb_stub

    override fun getContainerId() = R.id.ctl_plumb

    /**
     * Selecting and removing are never blocked. Adding is refused once the owner already holds 8
     * or more shapes, so with 8 placed the ninth add opens the limit dialog instead.
     */
    override fun createLayer() = ShapeEditorOverlay(context, lifecycleOwner, getProxy())
        .withListener(object : ControlListener {
            override fun interceptSelect(stickerController: StickerController): Boolean {
                return false
            }


            override fun interceptAdd(stickerController: StickerController): Boolean {
                return stickerController.owner.size.let {
                    when (it >= 8) {
                        true -> {
                            showLimitDialog(8)
                            true
                        }

                        else -> {
                            false
                        }
                    }
                }
            }

            override fun interceptRemove(stickerController: StickerController): Boolean = false
        })

    override fun onValueChange(slider: SliderCompat, value: Float, fromUser: Boolean) {
        binding?.apply {
            // The light slider sets vertical scale; any other slider, in practice the size slider,
            // sets horizontal scale. The match compares lightSlider.id with the slider's idTag.
            when (lightSlider.id) {
                slider.idTag -> {
                    this@PlumpBeautifyFragment.getOverlay()?.withScaleY(scaleY = value)
                }

                else -> {
                    this@PlumpBeautifyFragment.getOverlay()?.withScaleX(scaleX = value)
                }
            }
        }

        // The mask is recomputed only for user changes, so values set in code update the scale but
        // not the mask.
        if (fromUser) getOverlay()?.updateMask()
    }


    /**
     * Pairs with onStopTrackingTouch: the UI stays locked for the whole drag and is unlocked when
     * it ends.
     */
    override fun onStartTrackingTouch(slider: SliderCompat) {
        tipHost.dismiss()
        lockUi()
    }


    override fun onStopTrackingTouch(slider: SliderCompat) {
        unlockUi()
    }

    override fun getCallback(): ActionRecorder {
        return BeautyFaceFunctionConfirm
    }

    override fun onTeardown() {
    }

    /**
     * func 刷新预览图
     */
    override fun refresh() {
        val layer = getOverlay()
        logDebug("test_", layer?.hasShapes(), layer?.isMaskUpdating());
        // Without shapes the proxy is attached at once. While a mask update is running, the method
        // returns without attaching anything.
        if (layer?.hasShapes() == true) {
            if (layer.isMaskUpdating()) return

            MessageBus.INSTANCE.showLoad(null, true)

            // The IO work runs only when a preview exists: the proxy is pushed onto the operate
            // stack and the exported preview is stored on the new top entry before the proxy's
            // bitmap is replaced.
            lifecycleOwner.lifecycleScope.launch(Dispatchers.Main) {
                val preview = layer.ensurePreview()
                if (preview != null) {
                    withContext(Dispatchers.IO) {
                        BeautifyOperateStack.getInstance().pushOperate(getProxy())
                        BeautifyOperateStack.getInstance().current
                            ?.operate = layer.exportPreview()
                    }
                    getProxy().bitmap = (preview)
                }
            }.invokeOnCompletion {
                MessageBus.INSTANCE.hideLoad()
                attachProxy()
            }
            return
        }

        attachProxy()
    }

    override fun onPrimaryAction() {
        super.onPrimaryAction()
        // Nothing opens when rootBinding.fragment is null; the tutorial is looked up by the panel
        // title.
        rootBinding.fragment?.start(
            TutorialDetailFragment.newInstance(
                sign = getTitle()
            )
        )
    }

    override fun getSecondaryId() = 0

    override fun isSecondaryVisible() = false


    /**
     * True if the base class reports a press or either slider is being touched.
     */
    override fun isPressed2() = super.isPressed2() ||
            binding?.sizeSlider?.isTouching == true ||
            binding?.lightSlider?.isTouching == true

    override fun handleTouchEvent(touchEvent: MotionEvent) {
        // Events go to the gesture detector only while interceptTouch has chosen a shape.
        when (item != null) {
            true -> {
                it.handleTouch(touchEvent)
            }

            false -> {
                super.handleTouchEvent(touchEvent)
            }
        }
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // The tip is drawn after the base content so it sits on top.
        tipHost.draw(canvas)
    }

    override fun getOverlay(): ShapeEditorOverlay? {
        // Returns null when the base layer is any other type.
        return super.getOverlay() as? ShapeEditorOverlay
    }

    override fun interceptTouch(motionEvent: MotionEvent): Boolean {
        when (motionEvent.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                // A fresh gesture drops the previous shape, so one-finger drags never reach the
                // gesture detector.
                item = null
            }

            MotionEvent.ACTION_POINTER_DOWN -> {
                item = null
                // 两指都落在同一个可用贴纸上时，由手势检测器接管该贴纸
                getOverlay()?.shapes?.forEach {
                    if (it.isEnabled
                        && it.containsPoint(
                            motionEvent.getX(0),
                            motionEvent.getY(0)
                        )
                        && it.containsPoint(
                            motionEvent.getX(1),
                            motionEvent.getY(1)
                        )
                    ) {
                        item = it
                        getOverlay()?.setKeepSelection(true)
                    }
                }

                // With no shape under both fingers, the event is also passed to the base handler
                // before the base decides interception.
                if (item == null) {
                    super.handleTouchEvent(motionEvent)
                    return super.interceptTouch(motionEvent)
                }
            }

        }
        return super.interceptTouch(motionEvent)
    }

    override fun onHide() {
        super.onHide()
        // Shape controls are hidden along with the tip, so they are not visible while the panel is
        // hidden.
        getOverlay()?.shapes?.setControlsVisible(false)
        tipHost.dismiss()
    }

    override fun onLeave() {
        super.onLeave()
        tipHost.dismiss()
    }

    override fun onBindContent() {

        binding?.apply {
            // Both sliders report drag start and stop to this class and map their positions onto
            // 0..100.
            sizeSlider.setOnSliderTouchChangeListener(this@PlumpBeautifyFragment)
            lightSlider.setOnSliderTouchChangeListener(this@PlumpBeautifyFragment)

            sizeSlider.setRange(FloatRangeMapper(0f, 100f))
            lightSlider.setRange(FloatRangeMapper(0f, 100f))
        }

    }

    private fun showLimitDialog(limit: Int) {
        // Returns without a dialog when there is no host fragment. The message joins the count
        // limit line and a second line with a newline.
        val ele = rootBinding.fragment ?: return
        val textBuilder = DialogBuildFactory(ele).newDialogBuild()
            .setTitleRes(com.ralbenex.commont.R.string.dialog_tip)
            .setConfirmButtonRes(com.ralbenex.commont.R.string.dialog_confirm)
            .withActionText(
                "%s\n%s".format(
                    getRes(R.string.body_num_limit, limit),
                    getRes(R.string.muscle_num_limit_two)
                )
            )
            .setSingleButton(true)

        textBuilder.buildContent().titleItem?.apply {
            color = Color.BLACK
        }
        val dialog = textBuilder.build()
        // A single confirm button closes the dialog; touching outside it does not.
        dialog.dialog.setCanceledOnTouchOutside(false)
        dialog.bindVisibility(true).show()
    }

    override fun onLayerChanged(layer: BaseLayer?) {
        // A new ShapeEditorOverlay gets the current slider values, size to X and light to Y, the
        // same mapping as onValueChange; other layer types are ignored.
        when (layer) {
            is ShapeEditorOverlay -> {
                binding?.apply {
                    val scale = sizeSlider.value
                    val value = lightSlider.value
                    layer
                        .withScaleX(scaleX = scale)
                        .withScaleY(scaleY = value)
                }
            }

        }
    }

}
