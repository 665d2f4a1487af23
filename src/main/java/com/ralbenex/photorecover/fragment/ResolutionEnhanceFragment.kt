/*
 * Loads one image, either from the URI passed to newInstance or from the picker once permission is
 * granted, and shows it in the restoration view. It then asks the user to confirm large images or
 * the enhancement tip, runs ImageEnhance.superResolveExternal on the decoded bitmap, and puts the
 * result back into the view. Control flows from initData to requestPermissions,
 * onPermissionsResult, loadImageFromUri, processImage, checkImageSize and checkUnlockState. The
 * fields imageUri and session are shared state: imageUri must be set before getOrCreateSession can
 * build a SaveData, and the save button reuses the cached session unless isResultMissing reports
 * true.
 */
package com.ralbenex.photorecover.fragment

import android.annotation.SuppressLint
import android.content.res.Configuration
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.widget.TextView
import androidx.annotation.StringRes
import androidx.core.os.BundleCompat
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.lifecycle.lifecycleScope
import com.ralbenex.commont.R as commonR
import com.ralbenex.commont.base.activity.BaseActivity
import com.ralbenex.commont.base.dialog.AbandonEditingDialog
import com.ralbenex.commont.base.fragment.BaseViewDataBindingFragment
import com.ralbenex.commont.dialog.DialogBuildFactory
import com.ralbenex.commont.source.ImageSource
import com.ralbenex.commont.unlock.UnlockHelper
import com.ralbenex.photorecover.R
import com.ralbenex.photorecover.aliyun.ImageEnhance
import com.ralbenex.photorecover.databinding.FragmentResolutionEnhanceBinding
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.delay
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlin.time.Duration.Companion.seconds
import unnamed.ActionFlags
import unnamed.AdsLauncher
import unnamed.EffectSettings
import unnamed.CommonDialog
import unnamed.EdgeBarDrawable
import unnamed.LogUtils2
import unnamed.OrientationAdapter
import unnamed.PageNavigator
import unnamed.PermissionRequester2
import unnamed.SaveData
import unnamed.StringResolver2

class ResolutionEnhanceFragment : BaseViewDataBindingFragment<FragmentResolutionEnhanceBinding>() {

    /**
     * Built lazily on first show, so the back button and the cancel click share one instance;
     * confirming it finishes the page through exitEditing.
     */
    private val abandonDialog: AbandonEditingDialog by lazy {
        createAbandonDialog()
    }

    /**
     * Written only in getOrCreateSession; it is reused while non-null and isResultMissing is
     * false, otherwise it is rebuilt.
     */
    private var session: SaveData? = null

    /**
     * Set in loadImageFromUri before processing starts; getOrCreateSession returns null while it
     * is still null.
     */
    private var imageUri: Uri? = null

    companion object {
        /**
         * A null uri is still stored under "DEFAULT_KEY"; onPermissionsResult then reads null and
         * falls back to the picker.
         */
        fun newInstance(uri: Uri? = null): ResolutionEnhanceFragment {
            val args = Bundle()
            val fragment = ResolutionEnhanceFragment()
            args.putParcelable("DEFAULT_KEY", uri)
            fragment.arguments = args
            return fragment
        }
    }

    private fun createAbandonDialog(): AbandonEditingDialog {
        return AbandonEditingDialog(supportActivity).withOnConfirm {
            exitEditing()
        }
    }

    private fun exitEditing() {
        PageNavigator.finish(supportActivity, true)
    }

    /**
     * Save handler. With no restoration bitmap it only toasts. The loading UI is shown only when
     * the session must be rebuilt, since that path copies the bitmap on the IO dispatcher.
     */
    private fun onRetryClick() {
        ActionFlags.setSaveFlag(false)
        if (requireBinding().prvResolutionEnhance.restorationBitmap == null) {
            showToast(R.string.fix_fail)
            return
        }
        val data = session
        if (data == null || data.isResultMissing()) {
            showLoading()
        }

        // hideLoading runs even when showLoading was skipped, and sendSaveEvent is skipped when no
        // session could be built.
        viewLifecycleOwner.lifecycleScope.launch {
            LogUtils2.log(data)
            val result = getOrCreateSession()
            hideLoading()
            result?.sendSaveEvent()
        }
    }

    private fun onCancelClick() {
        ActionFlags.setBackFlag(false)
        abandonDialog.show()
    }

    /**
     * Bounds-only decode reads the size without allocating pixels. For example, 2000x1500 passes
     * straight to checkUnlockState, while 2001x800 shows the compress dialog. If the user accepts
     * that dialog, true is returned at once and the enhancement tip is not shown.
     */
    private suspend fun checkImageSize(value: ImageSource): Boolean {
        val options = BitmapFactory.Options()
        options.inJustDecodeBounds = true
        value.decode(options)

        val imageWidth = options.outWidth
        val imageHeight = options.outHeight

        // Images above 2000px on either side need the user's consent first
        val suitable = imageWidth <= 2000 && imageHeight <= 2000
        if (!suitable) {
            return withContext(Dispatchers.Main) {
                delay(500)

                // Bridges the dialog callbacks to a suspend result: the cancel callback resumes
                // false and the confirm callback resumes true.
                suspendCoroutine {
                    showTipDialog(R.string.label_picture_too_large,
                        commonR.string.dialog_cancel,
                        R.string.label_continue_after_compressing,
                        {
                            it.resume(false)
                        },
                        {
                            it.resume(true)
                        })

                }
            }

        }
        delay(500)
        return checkUnlockState()
    }

    private fun requestPermissions() {
        val activity = getBaseActivity() ?: return

        PermissionRequester2.request(activity, ::onPermissionsResult)
    }

    /**
     * Returns the cached session when it still has a result. Otherwise, on IO, it builds one from
     * the given bitmap or a copy taken from the view. It returns null when there is no bitmap, no
     * imageUri, or no context because the fragment is detached, and it stores any new session in
     * the field.
     */
    private suspend fun getOrCreateSession(result: Bitmap? = null): SaveData? {
        val data = session

        if (data != null && !data.isResultMissing()) {
            return data
        }
        return withContext(Dispatchers.IO) {
            val enhance =
                result
                    ?: requireBinding().prvResolutionEnhance.createRestorationCopy(true)
                    ?: return@withContext null
            val backUpUri = imageUri ?: return@withContext null

            val context = getContext() ?: return@withContext null

            val create =
                SaveData.createSaveData(
                    context,
                    backUpUri,
                    enhance,
                )
            session = create
            return@withContext create
        }
    }

    /**
     * On a grant, the argument URI wins and the picker is used only when it is absent; a denial
     * closes the whole activity.
     */
    private fun onPermissionsResult(agree: Boolean) {
        if (agree) {
            val uri = this@ResolutionEnhanceFragment.arguments?.let {
                BundleCompat.getParcelable(
                    it,
                    "DEFAULT_KEY",
                    Uri::class.java
                )
            }

            if (uri == null) {
                pickImage()
                return
            }

            loadImageFromUri(uri)
        } else {
            supportActivity.finish()
        }
    }

    private fun pickImage() {
        registerUriCallback {
            onImagePicked(it)
        }
    }

    private fun onImagePicked(uri: Uri?) {
        loadImageFromUri(uri)
    }

    override fun getLayoutId()= R.layout.fragment_resolution_enhance

    @SuppressLint("CheckResult")
    suspend fun processImage(value: ImageSource) {
        withContext(Dispatchers.Main) {
            requireBinding().prvResolutionEnhance.loadSource(value)
        }
        val suitable = checkImageSize(value)
        if (!suitable) {
            supportActivity.finish()
            return
        }

        val bitmap = requireBinding().prvResolutionEnhance.src
        if (bitmap == null) {
            supportActivity.finish()
            return
        }
        // If getLoadDialog returns null, the whole enhancement block is skipped and the view keeps
        // the original image.
        getLoadDialog()?.runTimedLoading(isCancel = 20.seconds) {
            val enhance = ImageEnhance.superResolveExternal(bitmap)
            // bindingOrNull is used because the view may be gone after the call; a null result
            // then takes the failure branch.
            val enhanceNoScale = bindingOrNull?.prvResolutionEnhance?.maskWithSource(enhance)
            // Runs before the null check. With a null bitmap, getOrCreateSession falls back to
            // copying from the view, or returns an existing session unchanged.
            getOrCreateSession(enhanceNoScale)

            if (enhanceNoScale == null) {
                showToast(R.string.fix_fail)
                supportActivity.finish()
            } else {
                // Only on success are the unlock recorded and the reward consumed, before the
                // view's bitmap is replaced with the enhanced one.
                UnlockHelper.recordUnlock(6)
                UnlockHelper.getInstance().unlockData.consumeRewardAndSave()
                UnlockHelper.refresh()

                requireBinding().prvResolutionEnhance.resetBitmap(enhanceNoScale, false)
                withContext(Dispatchers.IO) {
                    UnlockHelper.refresh()
                }
            }
        }
    }

    /**
     * Pads the root on the left, right and bottom, and pads the header on top, so the header sits
     * below the status bar. The bottom inset sizes the EdgeBarDrawable foreground. The insets are
     * returned unconsumed, so child views still receive them.
     */
    override fun onContentCreated(binding: FragmentResolutionEnhanceBinding) {
        val drawable = EdgeBarDrawable()
        binding.root.foreground = drawable
        ViewCompat.setOnApplyWindowInsetsListener(binding.root) { v, it ->
            val inset = it.getInsets(WindowInsetsCompat.Type.systemBars())
            v.setPadding(inset.left, 0, inset.right, inset.bottom)
            binding.head.root.setPadding(0, inset.top, 0, 0)
            drawable.setBottomHeight(inset.bottom)
            it
        }
    }

    /**
     * Returns true at once when the tip flag is off. Position 0 continues, 1 cancels, and any
     * other position clears the flag and continues. Because the dialog cannot be cancelled, the
     * coroutine resumes only through an item click.
     */
    suspend fun checkUnlockState(): Boolean {
        val showResolutionEnhanceTip = EffectSettings.isShowResolutionEnhanceTip
        return if (showResolutionEnhanceTip) withContext(Dispatchers.Main) {
            suspendCoroutine {
                DialogBuildFactory(this@ResolutionEnhanceFragment).newRatingBuilder().setMessage(
                    StringResolver2.getString(
                        R.string.resolution_enhance_tip1)
                        + "\n"
                        + StringResolver2.getString(R.string.resolution_enhance_tip2),
                ).addItemRes(
                    R.string.resolution_enhance_continue,
                ).addItemRes(
                    commonR.string.dialog_cancel,
                    Color.BLACK,
                ).addItemRes(
                    R.string.resolution_enhance_not_tip,
                    Color.BLACK,
                ).build().apply {
                    getDialog().setCancelable(false)
                    setItemClickHandler { dialog, _, position ->
                        when (position) {
                            0 -> {
                                it.resume(true)
                            }

                            1 -> {
                                it.resume(false)
                            }

                            else -> {
                                EffectSettings.isShowResolutionEnhanceTip = false
                                it.resume(true)
                            }

                        }
                        dialog.dialogDismiss()
                    }
                }.showDialog()
            }
        } else true
    }

    /**
     * Re-applies the orientation-specific layout to the restoration view.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        updateLayoutForOrientation()
    }

    /**
     * Back is always consumed here; leaving happens only through the abandon dialog.
     */
    override fun onBackPressedSupport(): Boolean {
        abandonDialog.show()
        return true
    }

    /**
     * Listeners and layout are set up before requestPermissions, because the permission result
     * starts loading the image.
     */
    override fun initData(savedInstanceState: Bundle?) {
        bindClickListeners()
        updateLayoutForOrientation()

        requestPermissions()
    }

    private fun bindClickListeners() {
        val clicks = BaseActivity
        clicks.setClickListener(requireBinding().head.backOldPhotosView){
            onCancelClick()
        }
        clicks.setClickListener(requireBinding().head.saveOldPhotosView){
            onRetryClick()
        }
    }

    /**
     * Only the restoration view is passed; the other two slots are given null.
     */
    private fun updateLayoutForOrientation() {
        val orientation = resources.configuration.orientation
        val photoRestorationView = requireBinding().prvResolutionEnhance
        OrientationAdapter.adjust(orientation,  null, null, photoRestorationView)
    }

    /**
     * A null URI, for example from a cancelled picker, closes the activity.
     */
    private fun loadImageFromUri(uri: Uri?) {
        if (uri == null){
            supportActivity.finish()
            return
        }

        imageUri = uri

        showLoading()

        viewLifecycleOwner.lifecycleScope.launch {
            val source = ImageSource.wrap(uri)
            processImage(source)

            // Reached after processImage returns, even when it has finished the activity, so
            // loading is hidden and ads are requested on every path.
            hideLoading()
            AdsLauncher.showFragmentAds(this@ResolutionEnhanceFragment)
        }
    }


    /**
     * Builds a text dialog with a fixed title and uses title as its action text. It cannot be
     * dismissed by touching outside or by cancelling. The cancel and confirm buttons are set only
     * when their resources are given. Each listener callback dismisses the dialog before invoking
     * its action, and dialogApply can adjust the dialog before it is shown.
     */
    private fun showTipDialog(
        @StringRes title: Int,
        @StringRes cancel: Int? = null,
        @StringRes confirm: Int? = null,
        onCancel: (() -> Unit)? = null,
        onConfirm: (() -> Unit)? = null,
        dialogApply: ((dialog: CommonDialog) -> Unit)? = null,
    ) {

        val builder =
            DialogBuildFactory(this).newTextDialogBuilder().setTitleResource(commonR.string.v_dialog_title)
                .setActionResOnly(title).setOutsideDismissible(false).setCancelable(false)
                .setSingleButton(false)

        if (cancel != null) {
            builder.setCancelRes(cancel)
        }
        if (confirm != null) {
            builder.setConfirmRes(confirm)
        }

        builder.build().apply {
            getDialog().setCancelable(false)
            dialogApply?.invoke(this)
            listener = object : CommonDialog.Listener {
                override fun onTitleBound(view: TextView) {
                }

                override fun onMessageBound(view: TextView) {
                    dialogDismiss()
                    onConfirm?.invoke()
                }

                override fun onButtonBound(view: TextView) {
                    dialogDismiss()
                    onCancel?.invoke()
                }

            }
        }.apply {
            showDialog()
        }
    }
}
