/*
 * Shows an old photo, sends it to a remote restoration service and hands the restored picture back
 * to the calling page. After initData, a permission request decides the path: refusal finishes the
 * activity, a Uri passed through newInstance is restored directly, and otherwise the user picks an
 * image. runRestore loads the picture into the preview view, checks its size, uploads a temp PNG
 * with an access token cached in MMKV, and shows the decoded result. The upload result is kept in
 * restoreResult and reused while isResultMissing() is false. The save button writes the shown
 * bitmap to a file and returns its path and Uri through PageNavigator, while both back routes go
 * through an abandon dialog.
 */
package com.ralbenex.photorecover.fragment

import android.content.res.Configuration
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.annotation.Keep
import androidx.annotation.StringRes
import androidx.core.os.BundleCompat
import androidx.core.os.bundleOf
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.lifecycle.lifecycleScope
import com.ralbenex.commont.base.activity.BaseActivity
import com.ralbenex.commont.base.dialog.AbandonEditingDialog
import com.ralbenex.commont.base.fragment.BaseViewDataBindingFragment
import com.ralbenex.commont.dialog.DialogBuildFactory
import com.ralbenex.commont.source.ImageSource
import com.ralbenex.photorecover.R
import com.ralbenex.photorecover.databinding.FragmentOldPhotoRecoverBinding
import com.ralbenex.photorecover.volcanoEngine.bean.Data
import com.tencent.mmkv.MMKV
import kotlin.coroutines.resume
import kotlin.time.Duration.Companion.milliseconds
import kotlin.time.Duration.Companion.seconds
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeout
import java.io.File
import retrofit2.http.Body
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.QueryMap
import retrofit2.http.Url
import unnamed.ActionFlags
import unnamed.AdsLauncher
import unnamed.BitmapUtils
import unnamed.CommonDialog
import unnamed.FormRequestBody
import unnamed.ImageRequestBody
import unnamed.LogUtils2
import unnamed.OrientationAdapter
import unnamed.PageNavigator
import unnamed.PermissionRequester2
import unnamed.SaveData

/**
 * initData must run before any restore or save, since cacheDir is lateinit and is only assigned
 * there.
 */
class OldPhotoRecoverFragment : BaseViewDataBindingFragment<FragmentOldPhotoRecoverBinding>() {

    /**
     * Built on first use; later back presses show the same instance.
     */
    private val abandonDialog by lazy { createAbandonDialog() }
    /**
     * Holds the last upload result; restorePhoto returns it without uploading again unless
     * isResultMissing() reports true, and onRestoreClick checks the same condition.
     */
    private var restoreResult: SaveData? = null
    private var inputUri: Uri? = null
    /**
     * Subfolder of the external cache directory, or of the internal one when externalCacheDir is
     * null; saveTempPng writes into it.
     */
    private lateinit var cacheDir: File
    private val cacheDirName = "OldPhoto"


    companion object {
        /**
         * The Uri is stored under DEFAULT_KEY, which onPermissionResult reads back; a null Uri
         * makes the fragment open the image picker instead.
         */
        fun newInstance(uri: Uri? = null): OldPhotoRecoverFragment = OldPhotoRecoverFragment().apply {
            arguments = Bundle().apply {
                putParcelable("DEFAULT_KEY", uri)
            }
        }
    }

    override fun getLayoutId(): Int = R.layout.fragment_old_photo_recover

    override fun onContentCreated(binding: FragmentOldPhotoRecoverBinding) {
        // The root gets no top padding while the header gets the status bar height as top padding;
        // the insets are returned unconsumed so child views still receive them.
        ViewCompat.setOnApplyWindowInsetsListener(binding.root) { view, windowInsets ->
            val insets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars())
            view.setPadding(insets.left, 0, insets.right, insets.bottom)
            binding.head.root.setPadding(0, insets.top, 0, 0)
            windowInsets
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        updateLayoutByOrientation()
    }

    /**
     * Returning true consumes the back press; the page closes only when the abandon dialog is
     * confirmed.
     */
    override fun onBackPressedSupport(): Boolean {
        abandonDialog.show()
        return true
    }

    override fun initData(savedInstanceState: Bundle?) {
        bindClickListeners()
        cacheDir = File(supportActivity.externalCacheDir ?: supportActivity.cacheDir, cacheDirName)
        if (!cacheDir.exists()) {
            cacheDir.mkdirs()
        }
        updateLayoutByOrientation()
        // Despite its name, this starts the permission request that leads to loading the image, so
        // it runs after cacheDir is ready.
        registerBackHandler()
    }

    /**
     * Requests the needed permission, then loads the image.
     */
    private fun registerBackHandler() {
        // Without a BaseActivity nothing is requested and no image is loaded.
        val activity = getBaseActivity()
        if (activity != null) {
            PermissionRequester2.request(activity) { granted ->
                onPermissionResult(granted)
            }
        }
    }

    /**
     * Starts restore for src.
     */
    private fun startRestore(uri: Uri?) {
        // A null Uri, for example when the picker returns nothing, or a destroyed view ends the
        // activity.
        if (uri == null || bindingOrNull == null) {
            supportActivity.finish()
            return
        }
        inputUri = uri
        showLoading()
        // Tied to the view lifecycle, so the job is cancelled when the view is destroyed.
        viewLifecycleOwner.lifecycleScope.launch {
            runRestore(ImageSource.wrap(uri))
            // Reached only when runRestore returns normally, including its early returns.
            AdsLauncher.showFragmentAds(this@OldPhotoRecoverFragment)
        }.invokeOnCompletion {
            onUploadFinished(it)
        }
    }

    /**
     * Handles permission result.
     */
    private fun onPermissionResult(granted: Boolean) {
        if (!granted) {
            supportActivity.finish()
            return
        }
        // BundleCompat reads the typed Parcelable in a way that works across API levels.
        val restoreSrc = arguments?.let { BundleCompat.getParcelable(it, "DEFAULT_KEY", Uri::class.java) }
        if (restoreSrc == null) {
            pickImage()
        } else {
            startRestore(restoreSrc)
        }
    }

    /**
     * Picks local image.
     */
    private fun pickImage() {
        registerUriCallback { uri ->
            startRestore(uri)
        }
    }

    /**
     * Hides the loading dialog when the restore job completes.
     */
    private fun onUploadFinished(error: Throwable?) {
        hideLoading()
    }

    /**
     * The block runs only when getLoadDialog() returns a dialog, with 20.seconds passed as
     * isCancel; returning from it early skips the remaining steps here but not the ads or
     * completion handling in startRestore.
     */
    private suspend fun runRestore(src: ImageSource) {
        getLoadDialog()?.runTimedLoading(isCancel = 20.seconds) {
            requireBinding().prvOldPhotoRecover.loadSource(src)
            // Images larger than 2000 pixels on either side pause here until the user answers the
            // tip dialog.
            val isOk = checkImageSize(src)
            if (!isOk) {
                supportActivity.finish()
                return@runTimedLoading
            }
            val bitmap = requireBinding().prvOldPhotoRecover.src

            if (bitmap == null) {
                showToast(R.string.fix_fail)
                supportActivity.finish()
                return@runTimedLoading
            }

            // The upload result is kept in restoreResult, and the restored picture it names is shown.
            val restored = withContext(Dispatchers.IO) {
                restorePhoto(bitmap)?.let { BitmapFactory.decodeFile(it.resultUri.path) }
            }
            // Covers a failed or timed-out upload and an undecodable result file; unlike the
            // earlier failures, the activity stays open here.
            if (restored == null) {
                showToast(R.string.fix_fail)
                return@runTimedLoading
            }
            requireBinding().prvOldPhotoRecover.resetBitmap(restored, false)
        }
    }

    private suspend fun restorePhoto(bitmap: Bitmap? = null): SaveData? {
        // A cached result is reused only while isResultMissing() is false, so a repeated call does
        // not upload again.
        if (restoreResult != null && !restoreResult!!.isResultMissing()) return restoreResult
        return withContext(Dispatchers.IO) {
            try {
                // A null bitmap returns null without uploading. Any Exception, including the
                // TimeoutCancellationException thrown by withTimeout, becomes null, which
                // runRestore reports as a failure.
                uploadWithTimeout(bitmap ?: return@withContext null)
                restoreResult
            } catch (e: Exception) {
                null
            }
        }
    }

    private suspend fun fetchAccessToken(): String {
        // Tokens are kept in the MMKV instance with ID token; the default "-1" marks that no token
        // is saved.
        val mmkv = MMKV.mmkvWithID("token")
        var lastToken = mmkv.getString("access_token", "-1")!!

        // Only a missing token triggers a network request, capped at 3 seconds, and a stored token
        // is returned with no expiry check. If the response has no access_token, "-1" is returned
        // and nothing is stored.
        return withTimeout(3000.milliseconds) {
            if (lastToken == "-1") {
                val url = Constants.getTokenUrl(clientId = Constants.CLIENT_ID, clientSecret = Constants.CLIENT_SECRET).url
                RemoteDataSource.batchRequestToken(url).await().access_token?.let {
                    lastToken = it
                    mmkv.encode("access_token", it)
                }
            }
            lastToken
        }

    }


    @Keep
    data class TokenData @JvmOverloads constructor(
        var refresh_token: String? = null,
        var expires_in: String? = null,
        var scope: String? = null,
        var session_key: String? = null,
        var access_token: String? = null,
        var session_secret: String? = null
    )

    interface TokenApi {

        @Headers("Content-Type:application/json;charset=UTF-8")
        @POST
        fun requestToken(
            @Url url: String,
            @QueryMap map: Map<String, String>
        ): Deferred<TokenData>
    }

    interface DataUploadApi {
        @Headers("Content-Type:application/x-www-form-urlencoded;charset=UTF-8")
        @POST
        fun requestData(
            @Url url: String,
            @QueryMap headers: Map<String, String>,
            @Body body: FormRequestBody
        ): Deferred<Data>
    }

    /**
     * Unlike the other two interfaces, this one sends no fixed Content-Type header, so the body's
     * own type is used.
     */
    interface RestorationApi {
        @POST
        fun postRestore(@Url url: String, @Body multipart: ImageRequestBody): Deferred<Bitmap?>
    }


    private suspend fun uploadWithTimeout(bitmap: Bitmap) {
        // The 30-second limit covers both the token fetch, itself capped at 3 seconds, and the
        // restore request; on timeout restoreResult keeps its earlier value.
        withTimeout(30000.milliseconds) {
            withContext(Dispatchers.IO) {
                val token = fetchAccessToken()
                restoreResult = RemoteDataSource.requestRestore(token, saveTempPng(bitmap))
            }
        }
    }

    private suspend fun saveWithTimeout(bitmap: Bitmap) {
        // withTimeout with a Long takes milliseconds, so this is also 30 seconds.
        withTimeout(30000) {
            withContext(Dispatchers.IO) {
                saveTempPng(bitmap)
            }
        }
    }

    /**
     * Checks image size and asks the user when it is larger than 2000 pixels on a side.
     */
    private suspend fun checkImageSize(src: ImageSource): Boolean {
        // inJustDecodeBounds makes the decode fill only outWidth and outHeight without allocating
        // pixels.
        val options = BitmapFactory.Options().apply { inJustDecodeBounds = true }

        withContext(Dispatchers.IO) {
            src.decode(options)
        }
        // Each side is checked separately: 2000×1500 passes at once, while 2001×800 asks the user.
        if (options.outWidth <= 2000 && options.outHeight <= 2000) {
            return true
        }

        return withContext(Dispatchers.Main) {
            // Suspends until a dialog callback resumes it; true continues the restore, and false
            // makes runRestore finish the activity.
            suspendCancellableCoroutine { continuation ->
                showTipDialog(
                    R.string.label_picture_too_large,
                    onConfirm = { continuation.resume(true) },
                    onCancel = { continuation.resume(false) }
                )
            }
        }
    }

    /**
     * Shows a non-cancelable tip dialog with optional button texts and callbacks.
     */
    fun showTipDialog(
        @StringRes messageRes: Int,
        @StringRes confirmRes: Int? = null,
        @StringRes cancelRes: Int? = null,
        onConfirm: (() -> Unit)? = null,
        onCancel: (() -> Unit)? = null,
        configure: ((CommonDialog) -> Unit)? = null
    ) {
        // Outside taps and the back key cannot dismiss this dialog, so it closes through the
        // listener callbacks below.
        val builder = DialogBuildFactory(this).newTextDialogBuilder()
            .setTitleResource(com.ralbenex.commont.R.string.v_dialog_title)
            .setMessageRes(messageRes)
            .setOutsideDismissible(false).setCancelable(false).setSingleButton(false)
        // Button texts are set only when they are given.
        if (confirmRes != null) {
            builder.setConfirmRes(confirmRes)
        }
        if (cancelRes != null) {
            builder.setCancelRes(cancelRes)
        }
        val tipDialog = builder.build()
        tipDialog.dialog.setCancelable(false)
        configure?.invoke(tipDialog)
        // onConfirm runs from onMessageBound and onCancel from onButtonBound, each after
        // dismissing the dialog; onTitleBound does nothing.
        tipDialog.listener = object : CommonDialog.Listener {
            override fun onTitleBound(textView: TextView) {
            }

            override fun onMessageBound(textView: TextView) {
                tipDialog.dialogDismiss()
                onConfirm?.invoke()
            }

            override fun onButtonBound(textView: TextView) {
                tipDialog.dialogDismiss()
                onCancel?.invoke()
            }
        }
        tipDialog.showDialog()
    }

    /**
     * Saves bitmap to temp file.
     */
    fun saveTempPng(bitmap: Bitmap): File {
        // The file name is fixed and an existing file is overwritten, so the file always holds
        // the latest bitmap.
        val target = File(cacheDir, "old_photo_temp.png")
        if (!target.exists()) target.createNewFile()
        // outputStream truncates an existing file, so a smaller second bitmap leaves no bytes of
        // the first; PNG is lossless, so the quality value 100 has no effect.
        target.outputStream().use { output ->
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, output)
            output.flush()
        }
        return target
    }

    /**
     * Adjusts the layout to the current orientation.
     */
    fun updateLayoutByOrientation() {
        // Called from initData and on each configuration change; requireBinding means the view
        // must exist.
        val orientation = resources.configuration.orientation
        requireBinding().apply {
            OrientationAdapter.adjust(
                orientation,
                lineGray,
                head.title,
                prvOldPhotoRecover
            )
        }
    }

    /**
     * Binds click listeners.
     */
    private fun bindClickListeners() {
        BaseActivity.setClickListener(requireBinding().head.ivBackOldPhotos) { onBackClick(it) }
        BaseActivity.setClickListener(requireBinding().head.ivSaveOldPhotos) { onRestoreClick(it) }
    }

    /**
     * Handles back click.
     */
    private fun onBackClick(view: View) {
        // The back button and system back show the same abandon dialog; only this path sets the
        // back flag.
        ActionFlags.setBackFlag(true)
        abandonDialog.show()
    }

    /**
     * Handles restore click.
     */
    private fun onRestoreClick(view: View) {
        ActionFlags.setSaveFlag(true)
        // Nothing is returned while the view has no restoration bitmap, though the save flag above
        // is already set.
        requireBinding().prvOldPhotoRecover.restorationBitmap ?: return
        // A result that is present but missing only logs and shows the loading indicator; the save
        // below still runs.
        if (restoreResult != null && restoreResult!!.isResultMissing()) {
            LogUtils2.log("test_", "==================", restoreResult)
            showLoading()
        }

        viewLifecycleOwner.lifecycleScope.launch {
            // The bitmap is written with the BitmapUtils saveToFile extension and wrapped as a
            // file Uri; both its path and the Uri go back to the caller.
            val src = requireBinding().prvOldPhotoRecover.restorationBitmap?.let { Uri.fromFile(with(BitmapUtils) { it.saveToFile() }) }

            PageNavigator.finishResult(
                this@OldPhotoRecoverFragment,
                bundleOf(
                    Constants.KEY_IMAGE_PATH to src?.path,
                    Constants.KEY_IMAGE_SRC to src
                )
            )
        }
    }

    /**
     * Finishes activity when abandoning editing.
     */
    private fun finishOnAbandon() {
        // Called only from the abandon dialog's confirm action.
        PageNavigator.finish(supportActivity, true)
    }

    /**
     * Creates abandon dialog.
     */
    private fun createAbandonDialog(): AbandonEditingDialog {
        return AbandonEditingDialog(supportActivity).withOnConfirm {
            finishOnAbandon()
        }
    }
}
