package com.ralbenex.photoeraser.fragmet

import android.net.Uri
import android.os.Bundle
import androidx.core.os.BundleCompat
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import com.ralbenex.commont.base.activity.BaseActivity
import com.ralbenex.commont.base.fragment.BaseViewDataBindingFragment
import com.ralbenex.photoeraser.R
import com.ralbenex.photoeraser.databinding.FragmentPhotoEraserBinding
import com.ralbenex.photoeraser.stack.ImageCacheManager
import com.ralbenex.photoeraser.viewmodel.PhotoEraserViewModel
import kotlinx.coroutines.launch

/**
 * The eraser page: loads the picked image through ImageCacheManager into the view model's
 * OrgDrawProxyView and shows it in the binding's ProxyView. The arguments also carry the
 * FUNCTION_TYPE the page was opened for (the tool to start with).
 */
class PhotoEraserFragment : BaseViewDataBindingFragment<FragmentPhotoEraserBinding>() {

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
            engine.setDrawable(image)
            binding.proxyView.proxy = engine
        }
    }

    /** A dialog is about to cover the page: the loading indicator must not sit above it. */
    fun prepareForDialog() {
        hideLoading()
    }
}
