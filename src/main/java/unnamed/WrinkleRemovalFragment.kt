/*
 * A masking-brush screen for a body-beautify host, driven by one text slider. The slider's value
 * sets the stroke width on the processor, which is `super.processor` cast to `BitmapMaskEditor`.
 * Dragging the slider switches the processor into preview and marks the screen as editing. On
 * save, if the session has undoable edits, the draw view is pushed onto the operate stack on an IO
 * thread and a new layer is set on the draw view before the base save runs. `loadPhotosAndInit`
 * and `onHostAttached` both apply the slider's width to the session, so whichever runs later still
 * finds a width set.
 */
package unnamed

import android.view.View
import androidx.lifecycle.lifecycleScope
import com.ralbenex.body.R
import com.ralbenex.body.databinding.CtlBbWrinkleRemovalBinding
import com.ralbenex.body.databinding.FragmentBodyBeautifyBinding
import com.ralbenex.commont.helper.CourseHelpFragment
import com.ralbenex.commont.liveeventbus.MessageBus
import com.ralbenex.commont.widget.slider.SliderCompat
import com.ralbenex.commont.widget.slider.TextSliderCompat
import com.ralbenex.database.TelsaTecDatabase
import com.ralbenex.tutorial.TutorialDetailFragment
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class WrinkleRemovalFragment(
    fragmentBinding: FragmentBodyBeautifyBinding,
    drawProxyView: OrgDrawProxyView,
    val model: BodyTagController,
) : BaseBeautifyFragment<CtlBbWrinkleRemovalBinding, FragmentBodyBeautifyBinding>(fragmentBinding, drawProxyView),
    TextSliderCompat.SliderListener {

    override val controlId: Int
        get() = R.id.ctl_wrinkle_removal

    // 这是一个控件的桩
    override val stubId: Int
        get() = R.id.ctl_wrinkle_removal_stub

    /**
     * Preview stays on only while the finger is down; `onStopTrackingTouch` turns it off and
     * clears the editing mark.
     */
    override fun onStartTrackingTouch(compat: SliderCompat) {
        val session = processor
        session?.setPreview(true)
        invalidate()
        markEditing()
    }

    override fun onStopTrackingTouch(compat: SliderCompat) {
        val session = processor
        session?.setPreview(false)
        invalidate()
        unmarkEditing()
    }

    override fun refreshState() {
        val session = processor
        // Undo is disabled whenever `processor` is null, including when the base processor is not
        // a `BitmapMaskEditor`.
        setUndoEnabled(session != null && session.canUndo())
        super.refreshState()
    }


    override fun getFeatureName(): String = "祛皱"

    override fun getCurrentValue(): Int {
        return model.getTextRes()
    }

    override fun getHeaderMode(): Int {
        return 0
    }

    override fun openCourseHelp(featureId: Int) {
        // Returns silently when there is no host fragment to start the help screen from.
        val fg = binding.fragment ?: return
        fg.start(
            CourseHelpFragment.FACTORY.create(
                featureId,
                getCurrentValue(),
            )
        )
    }

    // 按类名从缓存中复用，类型不符时新建
    override fun obtainPresenter(): ProxyViewBounds {
        // The cache is keyed by class name. If that key already holds another type, the error is
        // reported and a new instance is returned without being cached, so the cache is left as it
        // was.
        val name = BeautifyViewsImpl::class.java.name
        val presenter: BeautifyViewsImpl
        if (drawView.viewsCache.contains(name)) {
            val cached = drawView.viewsCache.get(name)
            presenter = if (cached is BeautifyViewsImpl) {
                cached
            } else {
                reportError(
                    RuntimeException(
                        "key{$name} 重复了！ 需要的的是 ${BeautifyViewsImpl::class.java.canonicalName} ,发现的是 $cached"
                    )
                )
                BeautifyViewsImpl(binding)
            }
        } else {
            presenter = BeautifyViewsImpl(binding)
            drawView.viewsCache.put(0, name, presenter)
        }
        return presenter
    }

    override fun onHostAttached(session: BaseSession?) {
        // The width is set before `startMaskJob`, so the job starts with the slider's width; with
        // no `controlBinding`, the job starts with the session's existing width.
        if (session is BitmapMaskEditor)  {
            controlBinding?.let {
                session.setStrokeWidth2(it.textSlider.value)
            }
            session.startMaskJob()
        }
    }

    override fun processAndSave() {
        val session = processor
        // 得到目前 编辑过后的drawable
        val drawable = drawView.currentDrawable
        debug("test_", session?.canUndo())
        // With no undoable edits or no drawable, it saves straight away and shows no loading
        // indicator.
        if (session != null && session.canUndo() && drawable != null) {
            MessageBus.INSTANCE.showLoad(null, true)
            viewLifecycleOwner.lifecycleScope.launch {
                withContext(Dispatchers.IO) {
                    BeautifyOperateStack.getInstance().pushOperate(drawView)
                    // Reads the stack's current entry after the push and stores an effect built
                    // from the session's layer bitmap; a null entry skips this.
                    val current = BeautifyOperateStack.getInstance().current
                    current?.operate = HairEffect().updateBitmap(session.getLayerBitmap())
                    // The layer is built from `drawable.copy()` rather than from the drawable held
                    // by the draw view.
                    val layer = session.duplicateLayer(drawable.copy())
                    // 分发设置新效果
                    withContext(Dispatchers.Main, block = { drawView.setDrawable(layer) })
                }
                // Runs on the main scope only after the IO block has finished, so the new drawable
                // is already set.
                super@WrinkleRemovalFragment.processAndSave()
            }.invokeOnCompletion(::onCompletionError)
        } else{
            super@WrinkleRemovalFragment.processAndSave()
        }
    }

    private fun onCompletionError(error: Throwable?) {
        // `invokeOnCompletion` calls this on normal end, cancellation or failure, so the loader is
        // always hidden; the error itself is ignored.
        MessageBus.INSTANCE.hideLoad()
    }

    override fun getBackgroundContext(): ActionRecorder {
        return BeautyFaceFunctionConfirm
    }

    override fun isBusy(): Boolean {
        if (super.isBusy()) {
            return true
        }
        // A null binding counts as not tracking; `canStartTracking` uses this check to refuse a
        // new drag while busy.
        val tracking = controlBinding?.textSlider?.isTracking
        return tracking ?: false
    }

    override val extraLayoutId: Int
        get() = 0

    override fun initSlider() {
        setupControls()
        controlBinding?.let {
            it.textSlider.setOnSliderTouchChangeListener(this)
            it.textSlider.rangeMapper = FloatRangeMapper(1f, 100f)
        }
    }

    override fun canStartTracking(compat:SliderCompat): Boolean {
        return !isBusy()
    }

    /**
     * Only user drags push the width here; the programmatic value set in `loadPhotosAndInit` is
     * applied to the session explicitly instead.
     */
    override fun onValueChange(compat: SliderCompat, value: Float, fromUser: Boolean) {
        if (fromUser) {

            val session = processor
            session?.setStrokeWidth2(value)

            invalidate()
        }
    }

    override fun onViewReady(view: View) {
        val session = processor
        setUndoEnabled(session != null && session.canUndo())
        super.onViewReady(view)
    }

    override fun onFirstShow() = Unit

    override fun createProcessor(): BitmapMaskEditor {
        return  GpuFilterLayer(drawView, viewLifecycleOwner)
    }

    override val processor: BitmapMaskEditor?
        get() = super.processor as? BitmapMaskEditor

    override fun getStartMode(): Int {
        return if (isReversed) {
            -1
        } else 1
    }

    override fun isAutoSaveEnabled(): Boolean = true

    override fun loadPhotosAndInit() {
        // The keyword read runs on IO; the tip view is shown only if the stored keywords contain
        // this feature's name.
        viewLifecycleOwner.lifecycleScope.launch(context = Dispatchers.IO) {
            val dao = TelsaTecDatabase.getDatabase(binding.root.context).getStickersIdDao()
            val allKeywords = dao.getAllKeywords()
            withContext(Dispatchers.Main) {
                presenter.getTipView()?.let {
                    it.visibility = if (allKeywords.contains(getFeatureName())) View.VISIBLE else View.GONE
                }
            }
        }

        controlBinding?.apply {
            textSlider?.let {
                // The slider is shown at 25, and that value is read back through `it.value` as the
                // initial stroke width.
                it.setShowValue(25f)
                val session = processor
                session?.setStrokeWidth2(it.value)
            }
        }
    }

    override fun openTutorial() {
        // The base handling runs first; the detail page opens only if a host fragment exists.
        super.openTutorial()
        val fg = binding.fragment ?: return
        fg.start(TutorialDetailFragment.newInstance(featureName = getFeatureName()))
    }
}
