package com.ralbenex.photoeraser.fragmet

import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import androidx.core.os.BundleCompat
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import android.os.Parcelable
import android.view.MotionEvent
import android.view.View
import androidx.core.content.IntentCompat
import com.chad.library.adapter.base.BaseQuickAdapter
import com.ralbenex.commont.adapter.navigation.NavigationDataHelper
import unnamed.BaseBindingFragment
import unnamed.EraserToolListAdapter
import unnamed.OrgDrawProxyView
import unnamed.PhotoEraserController
import unnamed.UnrecyclableBitmap
import com.ralbenex.commont.base.activity.BaseActivity
import com.ralbenex.commont.base.fragment.BaseViewDataBindingFragment
import com.ralbenex.photoeraser.R
import com.ralbenex.photoeraser.databinding.FragmentPhotoEraserBinding
import com.ralbenex.photoeraser.stack.ImageCacheManager
import com.ralbenex.photoeraser.viewmodel.PhotoEraserViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import unnamed.CacheBitmapResolver
import unnamed.SaveData

/**
 * The eraser page: loads the picked image through ImageCacheManager into the view model's
 * OrgDrawProxyView and shows it in the binding's ProxyView. The arguments also carry the
 * FUNCTION_TYPE the page was opened for (the tool to start with).
 */
class PhotoEraserFragment : BaseViewDataBindingFragment<FragmentPhotoEraserBinding>(),
    NavigationDataHelper.NavigationItemListener<PhotoEraserController> {

    companion object {
        private const val KEY_IMAGE = "IMAGE_SOURCE"
        private const val KEY_FUNCTION_TYPE = "FUNCTION_TYPE"

        fun newInstance(uri: Uri, functionType: Int): PhotoEraserFragment {
            return PhotoEraserFragment().apply {
                arguments = Bundle().apply {
                    putParcelable(KEY_IMAGE, uri)
                    putInt(KEY_FUNCTION_TYPE, functionType)
                }
            }
        }
    }

    private val viewModel: PhotoEraserViewModel by lazy {
        ViewModelProvider(requireActivity()).get(PhotoEraserViewModel::class.java)
    }

    override fun getLayoutId(): Int = R.layout.fragment_photo_eraser

    override fun initData(savedInstanceState: Bundle?) {
        val binding = requireBinding()
        binding.fragment = this
        binding.lifecycleOwner = viewLifecycleOwner
        BaseActivity.setClickListener(binding.headBinding.backIcon) {
            requireActivity().finish()
        }

        val uri = arguments?.let { BundleCompat.getParcelable(it, KEY_IMAGE, Uri::class.java) }
        if (uri == null) {
            requireActivity().finish()
            return
        }
        BaseActivity.setClickListener(binding.headBinding.saveIcon) { save(uri) }
        initHistory(binding)
        showLoading(false)
        lifecycleScope.launch {
            val cache = ImageCacheManager.getInstance()
            cache.setSourceUri(uri)
            val image = cache.loadHdImage()
            hideLoading()
            // An image that cannot be decoded leaves nothing to erase on.
            if (image == null) {
                requireActivity().finish()
                return@launch
            }
            val engine = viewModel.engine
            // The original stays as the pending drawable (the restore tool paints it back, crop
            // and the routing tools replace it), kept from the cache's recycling; the canvas edits a copy.
            val bitmap = image.getBitmap()
            engine.setPendingDrawable(UnrecyclableBitmap(bitmap.copy(Bitmap.Config.ARGB_8888, false)))
            engine.setBitmap(bitmap.copy(Bitmap.Config.ARGB_8888, true))
            binding.proxyView.proxy = engine
            initTools(binding, engine)
        }
    }

    /** The tool list in the navigation view; the tool the page was opened for starts at once. */
    private fun initTools(binding: FragmentPhotoEraserBinding, engine: OrgDrawProxyView) {
        val tools = EraserToolListAdapter(binding, engine)
        tools.setEditMode(false)
        binding.controllerList.initDataHelper(tools, itemListener = this)
        val type = arguments?.getInt(KEY_FUNCTION_TYPE, -1) ?: -1
        val start = tools.getFilteredItems().firstOrNull { it.type == type } ?: return
        // The search result the page was opened with reaches the tool before it shows.
        start.getController()?.searchMaterial =
            IntentCompat.getParcelableExtra(requireActivity().intent, "Search_Material", Parcelable::class.java)
        openTool(start)
    }

    /** A tool opens by taking the canvas; its submit or cancel hands the canvas back to the engine. */
    private fun openTool(item: PhotoEraserController) {
        val tool = item.getController() ?: return
        requireBinding().proxyView.proxy = tool
    }

    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        val item = adapter.getItemOrNull(position) as? PhotoEraserController ?: return
        // Only the engine (no tool open) hands the canvas to another tool.
        if (requireBinding().proxyView.proxy === viewModel.engine) openTool(item)
    }

    override fun onItemChildClick(view: View, item: PhotoEraserController) {
        openTool(item)
    }

    /**
     * The head's undo, redo and reset step the page's history (ImageCacheManager's DrawRenderStack: each tool's
     * confirm pushed a step); they are selected while they can act. Compare shows the original while held.
     */
    private fun initHistory(binding: FragmentPhotoEraserBinding) {
        val head = binding.headBinding
        val cache = ImageCacheManager.getInstance()
        fun step(view: View, action: suspend (OrgDrawProxyView) -> Unit) = BaseActivity.setClickListener(view) {
            if (it.isSelected) lifecycleScope.launch { action(viewModel.engine) }
        }
        step(head.undoIcon, cache::saveStack)
        step(head.redoIcon, cache::rebuildPreview)
        step(head.resetIcon, cache::clearAll)
        cache.observeStates(viewLifecycleOwner, { undo ->
            head.undoIcon.isSelected = undo
            head.resetIcon.isSelected = undo
            head.comparedIcon.isSelected = undo
        }, { redo -> head.redoIcon.isSelected = redo })
        head.comparedIcon.setOnTouchListener { _, event ->
            when (event.actionMasked) {
                MotionEvent.ACTION_DOWN -> if (cache.isCompareEnabled) viewModel.engine.enableProxyMode() else return@setOnTouchListener false
                MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> viewModel.engine.disableProxyMode()
            }
            true
        }
    }

    /** The head's save: the picture as the page shows it is written to a file and handed to the save page. */
    private fun save(uri: Uri) {
        val image = viewModel.engine.getCurrentDrawable() ?: return
        lifecycleScope.launch {
            withContext(Dispatchers.IO) {
                CacheBitmapResolver.toBitmap(image)?.let { SaveData.createSaveData(requireContext(), uri, it) }
            }?.sendSaveEvent()
        }
    }

    /** Back while a tool holds the canvas goes to the tool (it leaves, or keeps its edit as the stickers do). */
    override fun onBackPressedSupport(): Boolean {
        val tool = getBindingOrNull()?.proxyView?.proxy as? BaseBindingFragment<*> ?: return super.onBackPressedSupport()
        tool.onBackPressed()
        return true
    }

    /** A dialog is about to cover the page: the loading indicator must not sit above it. */
    fun prepareForDialog() {
        hideLoading()
    }
}
