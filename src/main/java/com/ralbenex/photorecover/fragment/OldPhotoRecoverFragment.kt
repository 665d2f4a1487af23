package com.ralbenex.photorecover.fragment

import android.app.Activity
import android.content.Intent
import android.graphics.BitmapFactory
import android.view.View
import android.widget.TextView
import androidx.activity.result.contract.ActivityResultContracts
import com.ralbenex.photorecover.R
import com.ralbenex.photorecover.databinding.FragmentOldPhotoRecoverBinding
import com.ralbenex.photorecover.deoldify.OldPhotoFixer
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import unnamed.BitmapUtils
import unnamed.CommonDialog
import unnamed.Logger3
import unnamed.RetrofitFactory
import unnamed.is7

class OldPhotoRecoverFragment :
    BaseFragment<FragmentOldPhotoRecoverBinding>(R.layout.fragment_old_photo_recover),
    PhotoImageView.UserOperatedListener {


    /**
     * Lazy, so the asset is decoded only on first use, when requireContext() no longer throws.
     */
    private val baseBitmap by lazy {
        requireContext().assets.open("old_img/25.png").use {
            BitmapFactory.decodeStream(it)
        }
    }

    override fun initTitleBar() {
        titleBarBuilder?.setTitle("老照片修复")
        binding.photoRestorationView.setRestorationBitmap(baseBitmap)
        binding.photoRestorationView.setUserOperatedListener(this)
    }

    override fun need() = true


    /**
     * 开启操作
     */
    fun onActionClick(v: View) {
        val intent = Intent()
        intent.action = Intent.ACTION_PICK
        intent.type = "image/*"
        launcher.launch(intent)

    }


    /**
     * A missing Uri shows a toast; a bitmap that fails to load returns without any message.
     */
    private fun onPictureChosen(data: Intent?) {
        val imgUri = data?.data ?: run {
            CommonToast.showToast("No image data")
            return
        }
        val baseBitmap = BitmapUtils.loadBitmapWithCorrectRotation(requireContext(), imgUri)
            ?: return

        // With a network the remote colourize endpoint is used; otherwise the image is fixed
        // on-device by OldPhotoFixer.
        if (requireContext().isNetworkAvailable) {
            showLoading()
            MainScope().launch {
                Logger3.d("dev","requestBaidu")
                val token = fetchAccessTokenSync()
                // A token of "-1" means the fetch failed; throwing ends the coroutine before any
                // request is sent.
                if(token=="-1"){
                    throw Exception()
                }
                val map = HashMap<String,String>()
                map["access_token"] = token

                // The body carries the bitmap as Base64 under the "image" key, encoded as UTF-8.
                val requestBody = is7.a(Charsets.UTF_8)
                    .a("image", BitmapUtils.toBase64(baseBitmap))
                    .c()
                // checkNotNull throws IllegalStateException when the response body cannot be
                // turned into a bitmap.
                val bitBm = checkNotNull(
                    RetrofitFactory.instance.getRetrofit("https://aip.baidubce.com/rest/2.0/image-process/v1/")
                        .create<DataUploadApi>(DataUploadApi::class.java)
                        .requestData("colourize",map,requestBody)
                        .await()
                        .toBitmap()
                )
                // Prefer the result masked with the source; fall back to the raw result
                val b = bindingOrNull?.photoRestorationView?.maskWithSource(bitBm)?:bitBm
                // The result is recorded before it is shown.
                restoreBitmap(b)
                withContext(Dispatchers.Main){
                    binding.photoRestorationView.setRestorationBitmap(b,false)
                }
                hideLoading()
            }
        }else {
            showLoading()
            MainScope().launch {
                val oldPhotoFixer = OldPhotoFixer(requireContext())
                val b = oldPhotoFixer.fixBitmap(baseBitmap)
                val iiiBitmap = bindingOrNull?.photoRestorationView?.maskWithSource(b)?:b
                restoreBitmap(iiiBitmap)
                withContext(Dispatchers.Main){
                    Logger3.d("dev", iiiBitmap)
                    binding.photoRestorationView.setRestorationBitmap(iiiBitmap,false)
                }
                  hideLoading()
            }
        }
    }

    /**
     * Registration happens in a property initializer so it runs while the fragment is constructed,
     * before it is created, which registerForActivityResult requires.
     */
    private val launcher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
            // A cancelled or failed pick is ignored.
            if (it.resultCode != Activity.RESULT_OK) return@registerForActivityResult
            onPictureChosen(it.data)
        }

    /**
     * Restore reuses the same pick-and-process flow as the action button.
     */
    override fun onRestoreClicked() {
        onActionClick(binding.btn)
    }


    /**
     * The token request runs on the IO dispatcher so the main thread never blocks on it.
     */
    private suspend fun fetchAccessTokenSync()=withContext(Dispatchers.IO){

        HttpUtil2.postGetAccessToken(
            BAIDU_AK,
            BAIDU_SK)

    }

    override fun onEraserClicked() {
     if(binding.photoRestorationView.isShowHistory){
         binding.photoRestorationView.showHistory(false)
     }else{
         showHistory()
     }
    }



    /**
     * 显示历史(包含当前的)记录
     */
    private fun showHistory() {

        bottomSheetFragment {
                canceledOnTouchOutside=true
                put("bean","undo")
                addOnPageChangeListener {
                    when (getCurPosition()) {
                        0 ->{
                            binding.photoRestorationView.showHistory(true)
                        }
                        else -> {
                            restoreModel?.also { entity ->
                                val curPositionItem = entity.getCurPositionInHistory(curPos-1)
                            }
                        }
                    }
                }
                fragment {
                    tabTitles = listOf("对比","p1","p2","p3")
                    addPage (0, OldPhotoHistoryChildFragment())
                    addPage(1, OldPhotoHistoryChildFragment())
                    addPage(2, OldPhotoHistoryChildFragment())
                    addPage(3, OldPhotoHistoryChildFragment())
                }
        }
    }

    /**
     * 开启裁剪
     */
    override fun onCropClicked() {
        bottomSheetFragment {
                canceledOnTouchOutside=true
                put("bean","undo")
                fragment {
                    // Cropping pages are offered only at history position 0; any other position
                    // offers the undo page instead.
                    if (restoreModel?.curPos == 0) {
                        resetCroppingOverlay(binding.photoRestorationView.getParentCoordinates())
                        addPage (0, OldPhotoBaseCropFragment())
                        addPage(1, OldPhotoCropFragment())
                    } else {
                        addPage(0,OldPhotoUndoFragment())
                    }
                }
        }


    }

    override fun onUndoClicked() {
        // At the undo position the view jumps back to the origin; otherwise it steps back once.
        if(binding.photoRestorationView.isUndoPos){
            binding.photoRestorationView.undoToOrigin()
        }else{
            binding.photoRestorationView.undo()
        }
        // The view follows the model's position, falling back to 0 when undo() yields null.
        restoreModel?.also {
            val pos = restoreModel?.undo()?:0
            binding.photoRestorationView.undoByPos(pos)
        }
    }

    override fun isUndoPos(isUndoPos: Boolean) {
        binding.redo.isEnabled = !isUndoPos
    }

    override fun onResumeClicked() {
        if(binding.photoRestorationView.isRedoPos){
            binding.photoRestorationView.redoToEnd()
        }else{
            binding.photoRestorationView.redo()
        }
        restoreModel?.also {
            val pos = restoreModel?.redo()?:0
            binding.photoRestorationView.redoByPos(pos)
        }
    }

    override fun isRedoPos(isRedoPos: Boolean) {
        binding.undo.isEnabled = !isRedoPos

    }


    /**
     * Dismisses [dialog] and runs the matching callback when one of its actions is chosen.
     */
    private fun createDialogListener(
        dialog: CommonDialog,
        onMessageClick: (() -> Unit)?,
        onButtonClick: (() -> Unit)?
    ) = object : CommonDialog.Listener {
        override fun onTitleBound(tvTitle: TextView) {
        }

        // Both actions dismiss the dialog first; a null callback only dismisses.
        override fun onMessageBound(tvMessage: TextView) {
            dialog.dismiss()
            onMessageClick?.invoke()
        }

        override fun onButtonBound(btn: TextView) {
            dialog.dismiss()
            onButtonClick?.invoke()
        }
    }
}
