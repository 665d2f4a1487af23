/*
 * Shows a picked photo with the selected art effect applied and, on start, checks through
 * reflection that each effect filter built from its key matches the filter its layer creates.
 * onCreate must run first: it sets up the off-screen GL helper and the picker launcher, and
 * initData then opens the picker and runs the check. A picked Uri is decoded on the IO dispatcher.
 * The UI is then built on Main: an AsyncImage shows the Uri, or the item chosen in EffectUILayout,
 * and a FilterParams holding the decoded bitmap and the GL helper serves as its image loader.
 */
package com.ralbenex.filter

import coil3.request.SuccessResult
import coil3.request.ImageRequest
import coil3.decode.DataSource
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.graphics.painter.BitmapPainter
import androidx.compose.ui.platform.ComposeView
import androidx.lifecycle.lifecycleScope
import coil3.compose.AsyncImage
import coil3.compose.AsyncImagePainter
import com.ralbenex.commont.base.fragment.BaseComposeFragment
import com.ralbenex.commont.source.ImageSource
import com.ralbenex.filter.ui.EffectUILayout
import jp.co.cyberagent.android.gpuimage.OffScreenGLSurfaceHelper
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import unnamed.ArtEffectGroup
import unnamed.EffectFilterProcessor
import unnamed.EffectSource
import unnamed.Failures
import unnamed.FilterFactory
import unnamed.FilterLayer
import unnamed.FilterParams
import unnamed.LogUtils
import unnamed.Preconditions
import unnamed.Requirements
import unnamed.StableLayoutItem
import unnamed.asImage

class FilterTestFragment : BaseComposeFragment() {

    companion object {

        /**
         * A null Uri, such as when the picker is dismissed, does nothing; the coroutine is tied to
         * the fragment's lifecycle, so it is cancelled once that lifecycle is destroyed.
         */
        fun onPickedUri(fragment: FilterTestFragment, uri: Uri?) {
            uri?.also {
                fragment.lifecycleScope.launch {
                    withContext(Dispatchers.IO) {
                        fragment.updateImageList(it)
                    }
                }
            }
        }

        private fun getComposeView(fragment: FilterTestFragment): ComposeView {
            return fragment.composeView
        }

        /**
         * Used as AsyncImage's transform so that a failed load still shows a picture: an Error
         * state is logged and replaced by a Success state that draws the decoded source bitmap,
         * tagged as coming from memory. Any other state is logged and returned unchanged.
         */
        private fun mapErrorState(
            bitmap: Bitmap,
            fragment: FilterTestFragment,
            state: AsyncImagePainter.State
        ): AsyncImagePainter.State {
            if (state is AsyncImagePainter.State.Error) {
                LogUtils.e(
                    "AsyncImagePainter.State.Error",
                    state.result.throwable
                )
                return AsyncImagePainter.State.Success(
                    BitmapPainter(bitmap.asImageBitmap()),
                    SuccessResult(
                        bitmap.asImage(),
                        ImageRequest.Builder(fragment.requireContext()).build(),
                        DataSource.MEMORY
                    )
                )
            }
            LogUtils.e(state.painter)

            return state
        }
    }

    /**
     * Runs off the main thread until the bitmap is decoded, then switches to Main because building
     * FilterParams and setting Compose content need the UI thread.
     */
    private suspend fun updateImageList(uri: Uri) {
        // Returns without changing the screen when decoding gives null; 2048 is passed to decode
        // as its size argument.
        val decode =
            ImageSource.fromUri(uri).decode(2048) ?: return
        withContext(Dispatchers.Main) {
            val filterParams = FilterParams.create(
                requireContext(),
                decode,
                null,
                offScreenGLSurfaceHelper,
                null
            )
            val processor = EffectFilterProcessor(filterParams, requireContext())
            // Each new pick replaces the whole content, so a new processor and a fresh selection
            // state are created for every image.
            getComposeView(this@FilterTestFragment).setContent {

                Column(modifier = Modifier.fillMaxWidth()) {
                    val uiState2 = remember {
                        mutableStateOf<StableLayoutItem?>(null)
                    }

                    // Until an effect item is chosen, the model is the raw Uri; once the callback
                    // sets an item, AsyncImage reloads with that item as its model.
                    val uiDate = uiState2.value ?: uri

                    // FilterParams is passed as the image loader, so it turns both the Uri and a
                    // StableLayoutItem into the image shown.
                    AsyncImage(
                        model = uiDate,
                        contentDescription = null,
                        imageLoader = filterParams,
                        modifier = Modifier
                            .fillMaxWidth()
                            .weight(1f),
                        transform = {
                            mapErrorState(decode, this@FilterTestFragment, it)
                        },
                    )

                    // Keyed on the processor, so collecting starts once per processor and restarts
                    // only when a new pick creates a new one.
                    LaunchedEffect(processor) {
                        processor.startCollecting()
                    }

                    // The callback stores the item the user picks, which recomposes the image
                    // above with that item.
                    EffectUILayout(modifier = Modifier.fillMaxWidth(), processor) {
                        uiState2.value = it
                    }
                }

            }
        }
    }

    private lateinit var pickerMediaLauncher: ActivityResultLauncher<PickVisualMediaRequest>

    private lateinit var offScreenGLSurfaceHelper: OffScreenGLSurfaceHelper

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        offScreenGLSurfaceHelper = OffScreenGLSurfaceHelper()
        pickerMediaLauncher =
            registerForActivityResult(ActivityResultContracts.PickVisualMedia()) { uri ->
                onPickedUri(this, uri)
            }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Releases the GL helper that was created in onCreate and is shared by every FilterParams
        // built here.
        offScreenGLSurfaceHelper.destroy()
    }

    override fun initData(savedInstanceState: Bundle?) {
        // The check runs right after the picker opens, without waiting for a result.
        pickerMediaLauncher.launch(PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageOnly))
        checkEffectFilters()
    }

    private fun checkEffectFilters() {
        // The typed array is recycled as soon as its ids are copied; only the id count is used, as
        // the expected number of effect items.
        val obtainTypedArray = resources.obtainTypedArray(R.array.effects_label)
        val arrayList = ArrayList<Int>(obtainTypedArray.length()).apply {
            for (index in 0 until obtainTypedArray.length()) {
                add(obtainTypedArray.getResourceId(index, 0))
            }
            obtainTypedArray.recycle()
        }
        // run and forEach are inline, so each return below leaves checkEffectFilters itself; only
        // the first method named getEffects is checked.
        kotlin.run {
            LogUtils.e(FilterFactory::class.java)
            FilterFactory::class.java.methods.forEach {
                LogUtils.e(it)
            }
            // Each filter returned by getEffects must be of the same class as the one its layer creates
            FilterFactory::class.java.methods.forEach {
                // getEffects is invoked with a null receiver, so it is called as a static method,
                // with each item's key and an int pair of 0, 0.
                if (it.name == "getEffects") {
                    val data = ArtEffectGroup().getItems()

                    // For example, 12 label ids and 11 effect items fail here before any filter is
                    // built.
                    if (data.size != arrayList.size) {
                        Requirements.fail("data.size!=ids.size")
                        return
                    }
                    // Each item's source must be EffectSource.Keyed, or the cast throws; a
                    // non-FilterLayer item gives a null second filter.
                    data.forEach { item ->
                        val effect1 = it.invoke(null, (item.source() as EffectSource.Keyed).key(), intArrayOf(0, 0))
                        val effect2 = (item as? FilterLayer)?.createFilter(null)
                        LogUtils.e(effect1, effect2)

                        // When the keyed filter is the plain GPUImageFilter, the check fails only
                        // if the layer's filter is also exactly GPUImageFilter; a null or other
                        // layer filter passes.
                        if (effect1.javaClass == GPUImageFilter::class.java) {
                            if (effect2 != null && effect2.javaClass == GPUImageFilter::class.java) {
                                Preconditions.failWithMessage(
                                    "filter1.javaClass == GPUImageFilter::class.java ",
                                    effect1.javaClass, " ", effect2.javaClass
                                )
                                return
                            }
                        } else {
                            // Otherwise the exact classes must match; a null layer filter never
                            // matches, so it throws.
                            if (effect1.javaClass != effect2?.javaClass)
                                throw IllegalArgumentException("filter1.javaClass != filter2?.javaClass ${effect1.javaClass} ${effect2?.javaClass}")
                        }
                    }
                    return
                }
            }
            // Reached only when FilterFactory exposes no method named getEffects.
            Failures.fail("Array contains no element matching the predicate.")
        }
    }
}
