/*
 * Runs a beauty camera screen: each toolbar control (back, lens toggle, beauty switch,
 * hold-to-compare, flash, delay, aspect ratio, grid, shutter) drives BeautyCameraView and also
 * records the choice through BeautyCameraSettings. A shared FunctionLock gates most of these
 * controls, and lockChange, registered as its observer, disables the beauty switch while it is
 * held. The shutter holds the lock from the click until its capture coroutine finishes. The camera
 * is only set up after the CAMERA permission callback reports a grant; a denial closes the page.
 * Two global-layout listeners record the beauty switch's top and the back button's bottom, and the
 * camera view reads these back through the PreviewSizeProvider methods.
 */
package com.ralbenex.beautycamera

import android.annotation.SuppressLint
import android.app.Activity
import android.os.Bundle
import android.util.Rational
import android.view.MotionEvent
import android.view.View
import androidx.camera.core.ImageCapture
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import com.ralbenex.beautycamera.adapter.CameraSelectorAdapter
import com.ralbenex.beautycamera.controller.ControllerFactory
import com.ralbenex.beautycamera.databinding.FragmentBeautyCameraBinding
import com.ralbenex.beautycamera.widget.ClickDelegateImageView
import com.ralbenex.beautycamera.widget.ExpandGroup
import com.ralbenex.beautycamera.widget.ExpandHelper
import com.ralbenex.beautycamera.widget.IndicatorTextView
import com.ralbenex.beautycamera.widget.beauty.BeautyCameraView
import com.ralbenex.commont.base.activity.BaseActivity
import com.ralbenex.commont.base.fragment.BaseViewDataBindingFragment
import com.ralbenex.commont.unlock.UnlockHelper
import com.ralbenex.commont.unlock.dialog.UnlockDiscountAsyncDialog
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import unnamed.ProcessCoroutineScope
import unnamed.BeautyCameraSettings
import unnamed.FaceBeautyStore
import unnamed.DebugLog
import unnamed.DensityUtils
import unnamed.FunctionLock
import unnamed.PermissionHelper
import unnamed.TraceLog
import unnamed.InAppPurchaseTracker
import unnamed.Haptics
import unnamed.VipManager
import unnamed.reportException

class BeautyCameraFragment : BaseViewDataBindingFragment<FragmentBeautyCameraBinding>(),
    BeautyCameraView.PreviewSizeProvider, IndicatorTextView.OnIndicatorChangeListener {

    /**
     * Created at the end of initData, so onBackPressedSupport checks isInitialized and returns
     * false for any back press that comes before that.
     */
    private lateinit var controllerFactory: ControllerFactory
    /**
     * Top edge of the beauty switch in its parent, written by a global-layout listener in
     * initData; it stays 0 until the first layout pass.
     */
    var bottomTop: Int = 0
    /**
     * Bottom edge of the back button in its parent, written the same way; it stays 0 until the
     * first layout pass.
     */
    var bottomBound: Int = 0
    /**
     * Latest value from observeBeautyState; the shutter handler reads it to decide whether the
     * unlock check runs before a capture.
     */
    private var locked: Boolean = false

    /**
     * Lazy because viewLifecycleOwner exists only once the view is created, so the first access
     * must come after that point.
     */
    val functionLock: FunctionLock by lazy {
        FunctionLock(viewLifecycleOwner)
    }

    /**
     * 10dp converted to pixels for the current display; for example, 30px at a density of 3.
     */
    val paddingPx: Int by lazy {
        DensityUtils.dp2px(requireActivity(), 10f)
    }

    override fun getLayoutId(): Int {
        TraceLog.d("getLayoutResId")
        return R.layout.fragment_beauty_camera
    }

    override fun closePage() {
        requireActivity().finish()
    }

    /**
     * Back button bottom plus the padding, e.g. 120 + 30 = 150. Before layout this returns only
     * the padding.
     */
    override suspend fun getPreviewWidth(): Int {
        return bottomBound + paddingPx
    }

    /**
     * Beauty switch top minus the padding, e.g. 1800 - 30 = 1770. Before layout this is negative,
     * e.g. -30.
     */
    override suspend fun getPreviewHeight(): Int {
        return bottomTop - paddingPx
    }

    /**
     * Only the index of the chosen indicator reaches the camera view; the DrawText is ignored.
     */
    override fun onIndicatorChanged(view: IndicatorTextView, indicator: IndicatorTextView.DrawText, index: Int) {
        requireBinding().beautyCameraView.setShortType(index)
    }

    /**
     * Permission callback: on a grant the view is set up on the main thread inside the view
     * lifecycle scope, so the work is cancelled if the view is destroyed first; on a denial the
     * activity finishes.
     */
    private fun initCamera(isGranted: Boolean) {
        TraceLog.d("initCamera", isGranted)
        if (isGranted) {
            viewLifecycleOwner.lifecycleScope.launch(Dispatchers.Main) {
                TraceLog.d("initCamera start")
                requireBinding().beautyCameraView.initWithLifecycleOwner(viewLifecycleOwner)
                TraceLog.d("initCamera end")
            }
            return
        }
        closePage()
    }

    @SuppressLint("ClickableViewAccessibility")
    fun initListeners(binding: FragmentBeautyCameraBinding) {
        // The page is closed first and the event recorded afterwards; both run inside the same
        // click.
        BaseActivity.setClickListener(binding.ivBack) {
            closePage()
            BeautyCameraSettings.INSTANCE.goBack()
        }
        setGuardedClickListener(binding.ivToggle) {
            binding.beautyCameraView.toggleLensFacing()
            BeautyCameraSettings.INSTANCE.switchFrontBack()
        }

        binding.beautySwitch.setOnCheckedChangeListener { _, isChecked ->
            binding.beautyCameraView.onBeautyToggled(isChecked)
            BeautyCameraSettings.INSTANCE.setBeautySwitch(isChecked)
        }
        // State kept across the touch events of this listener only, so one press-and-release is
        // handled as a single compare gesture.
        var comparing = false
        binding.ivCompare.setOnTouchListener { _, event ->
            if (comparing || !functionLock.isLocked() || !requireBinding().beautyCameraView.isReady()) {
                when (event.actionMasked) {
                    MotionEvent.ACTION_DOWN -> {
                        // A DOWN only starts a compare when the view is ready; otherwise it falls
                        // through to the final false.
                        if (requireBinding().beautyCameraView.isReady()) {
                            comparing = true
                            functionLock.lock()
                            binding.beautyCameraView.setFaceUnityEnabled(false)
                            Haptics.vibrate(100L)
                            BeautyCameraSettings.INSTANCE.compareOriginal()
                            return@setOnTouchListener true
                        }
                    }

                    // An UP always turns the filter back on and releases the lock, even when the
                    // matching DOWN did not start a compare.
                    MotionEvent.ACTION_UP -> {
                        comparing = false
                        binding.beautyCameraView.setFaceUnityEnabled(true)
                        functionLock.unlock()
                        return@setOnTouchListener true
                    }

                    else -> {
                        // Moves and other actions are consumed so the gesture stays with this
                        // view.
                        return@setOnTouchListener true
                    }
                }
            }
            false
        }

        binding.modeSelector.setFunctionLock(functionLock)

        ExpandGroup(*arrayOf<View>(binding.includeFlash, binding.includeDelay, binding.includeAspectRatio))

        val flashLayout = binding.includeFlash
        // Kept in a val because the camera-info observer later uses it to enable the flash toggle
        // and to sync its selection.
        val flashHelper = ExpandHelper(
            functionLock,
            flashLayout.findViewById<ClickDelegateImageView>(R.id.flash_mode),
            0,
            arrayOf<ClickDelegateImageView>(
                flashLayout.findViewById(R.id.flash_off),
                flashLayout.findViewById(R.id.flash_on),
                flashLayout.findViewById(R.id.flash_auto)
            ),
            View.OnClickListener { view ->
                when (view?.id) {
                    R.id.flash_off -> {
                        binding.beautyCameraView.setFlashMode(ImageCapture.FLASH_MODE_OFF)
                        BeautyCameraSettings.INSTANCE.setFlashMode(ImageCapture.FLASH_MODE_OFF)
                    }

                    R.id.flash_on -> {
                        binding.beautyCameraView.setFlashMode(ImageCapture.FLASH_MODE_ON)
                        BeautyCameraSettings.INSTANCE.setFlashMode(ImageCapture.FLASH_MODE_ON)
                    }

                    R.id.flash_auto -> {
                        binding.beautyCameraView.setFlashMode(ImageCapture.FLASH_MODE_AUTO)
                        BeautyCameraSettings.INSTANCE.setFlashMode(ImageCapture.FLASH_MODE_AUTO)
                    }

                    else -> {
                        // An unknown id records -1 and leaves the camera's flash mode as it was.
                        BeautyCameraSettings.INSTANCE.setFlashMode(-1)
                    }
                }
            })

        val delayLayout = binding.includeDelay
        ExpandHelper(
            functionLock,
            delayLayout.findViewById<ClickDelegateImageView>(R.id.delay_mode),
            0,
            arrayOf<ClickDelegateImageView>(
                delayLayout.findViewById(R.id.delay_off),
                delayLayout.findViewById(R.id.delay_3s),
                delayLayout.findViewById(R.id.delay_10s)
            ),
            View.OnClickListener { view ->
                when (view?.id) {
                    R.id.delay_off -> {
                        binding.beautyCameraView.setTakeDelaySecond(0)
                        BeautyCameraSettings.INSTANCE.setCountdown(0)
                    }

                    R.id.delay_3s -> {
                        binding.beautyCameraView.setTakeDelaySecond(3)
                        BeautyCameraSettings.INSTANCE.setCountdown(3)
                    }

                    R.id.delay_10s -> {
                        binding.beautyCameraView.setTakeDelaySecond(10)
                        BeautyCameraSettings.INSTANCE.setCountdown(10)
                    }

                    else -> {
                        // As with flash, an unknown id records -1 and leaves the capture delay
                        // unchanged.
                        BeautyCameraSettings.INSTANCE.setCountdown(-1)
                    }
                }
            })

        val aspectRatioLayout = binding.includeAspectRatio
        ExpandHelper(
            functionLock,
            aspectRatioLayout.findViewById<ClickDelegateImageView>(R.id.aspect_ratio),
            0,
            arrayOf<ClickDelegateImageView>(
                aspectRatioLayout.findViewById(R.id.aspect_ratio_3_4),
                aspectRatioLayout.findViewById(R.id.aspect_ratio_1_1),
                aspectRatioLayout.findViewById(R.id.aspect_ratio_9_16),
                aspectRatioLayout.findViewById(R.id.aspect_ratio_all)
            ),
            View.OnClickListener { view ->
                val ration = when (view?.id) {
                    R.id.aspect_ratio_3_4 -> {
                        Rational(3, 4)
                    }

                    R.id.aspect_ratio_1_1 -> {
                        Rational(1, 1)
                    }

                    R.id.aspect_ratio_9_16 -> {
                        Rational(9, 16)
                    }

                    R.id.aspect_ratio_all -> {
                        Rational(0, 0)
                    }

                    else -> {
                        null
                    }
                }
                ration?.let { binding.beautyCameraView.setAspectRatio(it) }
                BeautyCameraSettings.INSTANCE.setRatio(ration)
            })

        // The button's own selected state holds whether the grid is on, so each click flips it and
        // passes the new value to the view.
        setGuardedClickListener(binding.ivJiugongge) { view ->
            view.isSelected = !view.isSelected
            binding.beautyCameraView.setDrawGrid(view.isSelected)
            BeautyCameraSettings.INSTANCE.toggleGrid()
        }

        binding.modeSelector.setOnIndicatorChangeListener(this)

        binding.beautyCameraView.observeCameraInfoList(viewLifecycleOwner) { cameras ->
            DebugLog.d("test_", cameras)
            // With zero or one camera the selector is hidden and its list cleared.
            if (cameras.size <= 1) {
                binding.cameraSelectorList.visibility = View.GONE
                (binding.cameraSelectorList.adapter as? CameraSelectorAdapter)?.setList(null)
            } else {
                binding.cameraSelectorList.visibility = View.VISIBLE
                val sortedWith = cameras.toMutableList()
                // Moves the element at index 1 to the front, e.g. [A, B, C] becomes [B, A, C]; the
                // else branch guarantees at least two entries.
                sortedWith.add(0, sortedWith.removeAt(1))
                (binding.cameraSelectorList.adapter as? CameraSelectorAdapter)?.setNewInstance(sortedWith)
            }
        }

        // On each camera change, the selector marks the active camera and the flash toggle is
        // enabled only when that camera has a flash unit. The toggle's selection is then synced to
        // the capture's current flash mode; any other mode value leaves the selection unchanged.
        binding.beautyCameraView.observeCameraInfo(viewLifecycleOwner) { info ->
            (binding.cameraSelectorList.adapter as? CameraSelectorAdapter)?.updateSelectedCamera(info)
            flashHelper.setToggleEnabled(info.hasFlashUnit())
            if (info.hasFlashUnit()) {
                when (binding.beautyCameraView.getImageCaptureFlashMode()) {
                    ImageCapture.FLASH_MODE_AUTO -> {
                        flashHelper.selectViewById(R.id.flash_auto)
                    }

                    ImageCapture.FLASH_MODE_ON -> {
                        flashHelper.selectViewById(R.id.flash_on)
                    }

                    ImageCapture.FLASH_MODE_OFF -> {
                        flashHelper.selectViewById(R.id.flash_off)
                    }
                }
            }
        }

        // VIP users always get image level 0 with the tip hidden. locked is still stored either
        // way, so the shutter's unlock check depends only on this value.
        binding.beautyCameraView.observeBeautyState(viewLifecycleOwner) { isLocked ->
            DebugLog.d("test_", isLocked)
            locked = isLocked
            if (VipManager.getInstance().isVip()) {
                binding.tvTake.setImageLevel(0)
                getBaseActivity()?.hideVipTip()
            } else {
                binding.tvTake.setImageLevel(if (isLocked) 1 else 0)
                if (locked) {
                    getBaseActivity()?.showVipTip()
                } else {
                    getBaseActivity()?.hideVipTip()
                }
            }
        }

        // Order matters here: the event is recorded, the lock is taken, and then the coroutine
        // starts. invokeOnCompletion releases the lock whether the coroutine finishes, returns
        // early, or is cancelled with the view.
        setGuardedClickListener(binding.tvTake) {
            BeautyCameraSettings.INSTANCE.takePhoto()
            functionLock.lock()
            viewLifecycleOwner.lifecycleScope.launch {
                // A true result from checkUnlockSuspend ends the launch with no capture. In that
                // case, if the discount was given up and the user is not VIP, beauty data is
                // disabled, the state refreshed and the controllers reset. A false result
                // refreshes the beauty state and goes on to the capture.
                if (locked) {
                    InAppPurchaseTracker.setSourceCode(12)
                    if (UnlockHelper.checkUnlockSuspend(10, requireActivity())) {
                        if (UnlockDiscountAsyncDialog.isGiveUp() && !VipManager.getInstance().isVip()) {
                            DebugLog.d("give up")
                            binding.beautyCameraView.faceBeautyDataFactory.setEnabled(false)
                            binding.beautyCameraView.refreshBeautyState()
                            controllerFactory.reset()
                        }
                        return@launch
                    }
                    requireBinding().beautyCameraView.refreshBeautyState()
                }
                // Touch stays disabled only during takePicture; the finally block turns it back on
                // even if the call throws.
                val result = try {
                    setTouchDisabled(true)
                    DebugLog.d("test_", "takePicture======", isTouchDisabled())
                    binding.beautyCameraView.takePicture()
                } finally {
                    setTouchDisabled(false)
                }
                DebugLog.d("test_", result)
                // A failed capture returns silently, and the preview stays as it is.
                if (result.isSuccess.not()) {
                    return@launch
                }
                val uri = result.getOrThrow()
                // If showing the mask throws, the error is reported and navigation waits 200ms
                // instead.
                try {
                    binding.beautyCameraView.showMask()
                } catch (e: Exception) {
                    reportException(e)
                    delay(200)
                }
                // Opens the result page with request code 0 and then resumes the preview straight
                // away.
                startForResult(PhotoResultFragment.newInstance(uri, null, binding.beautyCameraView.margins), 0)
                binding.beautyCameraView.onPreviewResumed()
            }.invokeOnCompletion {
                functionLock.unlock()
            }
        }
    }

    override fun onContentCreated(binding: FragmentBeautyCameraBinding) {
        binding.lifecycleOwner = viewLifecycleOwner
    }

    private fun isTouchDisabled(): Boolean {
        // True only when the binding exists and the touch layout is disabled; with no binding it
        // returns false.
        return bindingOrNull?.touchMotionLayout?.isEnabled == false
    }

    private fun lockChange(locked: Boolean) {
        requireBinding().beautySwitch.isEnabled = !locked
    }

    /**
     * The camera is released and the touch exclusion cleared while the binding still exists,
     * before super tears the view down.
     */
    override fun onDestroyView() {
        requireBinding().beautyCameraView.releaseCamera()
        requireBinding().touchMotionLayout.noDispatchTouchView = null
        super.onDestroyView()
    }

    override fun onPause() {
        super.onPause()
        DebugLog.d("test_", "onPause")
        // Launched on ProcessCoroutineScope rather than a lifecycle scope, so the flush is not
        // cancelled with this fragment. Failures are only logged.
        ProcessCoroutineScope.launch(Dispatchers.IO) {
            try {
                FaceBeautyStore.saveFaceBeautyToCache()
            } catch (e: Exception) {
                DebugLog.d("test_", e)
            }
        }
    }

    override fun onStart() {
        super.onStart()
        // Paired with onStop: the preview resumes when the fragment becomes visible and pauses
        // when it stops being visible.
        requireBinding().beautyCameraView.onPreviewResumed()
    }

    override fun onStop() {
        super.onStop()
        requireBinding().beautyCameraView.onPreviewPaused()
    }

    override fun onBackPressedSupport(): Boolean {
        if (!::controllerFactory.isInitialized) {
            return false
        }
        // Back handling goes first to controllerFactory, and its result decides whether the press
        // is consumed.
        return controllerFactory.closeController()
    }

    /**
     * Setup order: lock observer, preview size provider, back-button touch exclusion, permission
     * request, listeners, then controllerFactory. Without a base activity no permission is
     * requested, so initCamera never runs.
     */
    override fun initData(savedInstanceState: Bundle?) {
        TraceLog.d("onInitUI start")
        functionLock.observe(::lockChange)
        requireBinding().beautyCameraView.setCameraPreviewViewLimitListener(this)
        requireBinding().touchMotionLayout.noDispatchTouchView = requireBinding().ivBack
        val activity = getBaseActivity()
        if (activity != null) {
            TraceLog.d("Permission")
            PermissionHelper.request(activity, ::initCamera, "android.permission.CAMERA")
        }
        initListeners(requireBinding())

        controllerFactory = ControllerFactory(this)

        // Each bound is recomputed whenever the root height changes.
        var switchRootHeight = 0
        requireBinding().beautySwitch.viewTreeObserver.addOnGlobalLayoutListener {
            // Skips when the binding is gone, or when the root height is unchanged and bottomTop
            // is already set; a bound still at 0 is read again on the next pass.
            if (bindingOrNull == null || switchRootHeight == requireBinding().root.height && bottomTop != 0) {
                return@addOnGlobalLayoutListener
            }
            switchRootHeight = requireBinding().root.height
            bottomTop = requireBinding().beautySwitch.top
        }

        var backRootHeight = 0
        requireBinding().ivBack.viewTreeObserver.addOnGlobalLayoutListener {
            // Same rule as the switch listener, applied to bottomBound and the back button's
            // bottom.
            if (bindingOrNull == null || backRootHeight == requireBinding().root.height && bottomBound != 0) {
                return@addOnGlobalLayoutListener
            }
            backRootHeight = requireBinding().root.height
            bottomBound = requireBinding().ivBack.bottom
        }

        val cs = requireBinding().cameraSelectorList
        val adapter = CameraSelectorAdapter()

        // The clicked item goes to the camera view, and its position in the reordered list is
        // recorded.
        adapter.setOnItemClickListener { _, _, position ->
            requireBinding().beautyCameraView.setCameraSelector(adapter.getItem(position))
            BeautyCameraSettings.INSTANCE.selectRearLens(position)
        }
        cs.adapter = adapter

        cs.layoutManager = LinearLayoutManager(cs.context, LinearLayoutManager.HORIZONTAL, false)

        TraceLog.d("onInitUI end")
    }

    /**
     * Sets both isEnabled and enabledTouch on the touch layout; does nothing when there is no
     * binding.
     */
    private fun setTouchDisabled(disabled: Boolean) {
        bindingOrNull?.touchMotionLayout?.let {
            it.isEnabled = !disabled
            it.enabledTouch = !disabled
        }
    }

    /**
     * Ignores clicks while the fast-click guard or the function lock is active.
     */
    fun setGuardedClickListener(view: View, listener: View.OnClickListener?) {
        // A null listener clears any existing click handler.
        if (listener == null) {
            view.setOnClickListener(null)
            return
        }
        view.setOnClickListener {
            // A click goes through only when it passes the fast-click check and the function lock
            // is free.
            if (!BaseActivity.isFastClick() && !functionLock.isLocked()) {
                listener.onClick(it)
            }
        }
    }

    override fun onFragmentResult(requestCode: Int, resultCode: Int, data: Bundle?) {
        super.onFragmentResult(requestCode, resultCode, data)
        // When the result page comes back cancelled, the captured image is cleared and the preview
        // resumed on the view lifecycle scope.
        if (resultCode == Activity.RESULT_CANCELED) {
            viewLifecycleOwner.lifecycleScope.launch {
                requireBinding().beautyCameraView.clearImage()
                requireBinding().beautyCameraView.onPreviewResumed()
            }
        }
    }

    companion object {

        /**
         * Creates the fragment with an empty arguments bundle.
         */
        fun newInstance(): BeautyCameraFragment {
            val args = Bundle()
            val fragment = BeautyCameraFragment()
            fragment.arguments = args
            return fragment
        }
    }
}
