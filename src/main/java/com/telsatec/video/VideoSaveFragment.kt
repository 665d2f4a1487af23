/*
 * Shows a video's first frame and its dimensions, then lets the user save the video to the gallery
 * or share it. initData gets a VideoInfo from the fragment placed just before this one in the
 * parent manager and loads the preview off the main thread. It registers the click handlers only
 * after both steps succeed; if either fails, it pops the fragment. Save and share both go through
 * resolveVideoUri, which saves the video once and caches the resulting Uri in videoUri for later
 * taps.
 */
package com.telsatec.video

import android.annotation.SuppressLint
import android.content.Intent
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.os.Bundle
import android.view.View
import androidx.lifecycle.lifecycleScope
import com.ralbenex.commont.base.activity.BaseActivity
import com.ralbenex.commont.base.fragment.BaseViewDataBindingFragment
import com.ralbenex.commont.dialog.AlertDialog
import com.ralbenex.commont.source.FileSource
import com.ralbenex.commont.source.UriSource
import com.telsatec.video.databinding.FragmentVideoSaveBinding
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.util.concurrent.CancellationException
import unnamed.LogUtils
import unnamed.Media
import unnamed.RecentContentManager
import unnamed.Router
import com.ralbenex.exporter.fragment.video.VideoInfo

class VideoSaveFragment : BaseViewDataBindingFragment<FragmentVideoSaveBinding>() {

    interface SourceProvider {
        fun getSource(): VideoInfo?
    }

    /**
     * Takes the fragment one index before this one in the parent's list. If this fragment is
     * first, or is not in the list, indexOf minus one gives -1 or -2, getOrNull returns null and
     * the provider is null. A neighbour that does not implement SourceProvider also gives null
     * through the safe cast.
     */
    private val sourceProvider: SourceProvider?
        get() = parentFragmentManager.fragments.let { it.getOrNull(it.indexOf(this) - 1) } as? SourceProvider

    /**
     * Set only after the preview has loaded, so the click handlers always see a non-null value
     * here.
     */
    var source: VideoInfo? = null

    /**
     * Holds the Uri once a save succeeds, so repeated save or share taps reuse it instead of
     * saving the video again.
     */
    var videoUri: Uri? = null

    override fun initData(bundle: Bundle?) {
        showLoading()

        lifecycleScope.launch(Dispatchers.Main) {
            val source = sourceProvider?.getSource()

            LogUtils.e3("test_", source, sourceProvider)

            // A missing provider or source closes the screen at once, because there is nothing to
            // preview.
            if (source == null) {
                pop()
                hideLoading()
                return@launch
            }
            // 异步加载视频的帧
            if (!loadPreview(source)) {
                LogUtils.e3("test_", "==============>")
                pop()
                return@launch
            }
            LogUtils.e3("test_", "==============>")
            this@VideoSaveFragment.source = source

            // The fast-click check drops taps that come too close together, so one burst of taps
            // pops the fragment only once.
            requireBinding().backButton.setOnClickListener {
                if (BaseActivity.isFastClick()) {
                    return@setOnClickListener
                }
                pop()
            }

            requireBinding().ivMore.setOnClickListener {
                shareVideo(it)
            }
            requireBinding().tvMore.setOnClickListener {
                shareVideo(it)
            }

            requireBinding().ivSave.setOnClickListener {
                saveToGallery(it)
            }
            requireBinding().tvSave.setOnClickListener {
                saveToGallery(it)
            }
            hideLoading()
            LogUtils.e3("test_", "==============>")
        }

    }


    private fun saveToGallery(view: View) {
        if (BaseActivity.isFastClick()) {
            return
        }
        // The save runs on the main dispatcher and suspends inside resolveVideoUri. After a
        // successful save the Uri is also added to the recent content list.
        lifecycleScope.launch(Dispatchers.Main) {
            val uri = resolveVideoUri()
            if (uri != null) {
                LogUtils.e3("test_", uri)
                RecentContentManager.importRecentUri(uri, true)
                AlertDialog(supportActivity)
                    .apply {
                        confirmView.setText(R.string.label_video_save_success)
                        titleView.setText(R.string.label_video_back_main)
                    }
                    .setOnCancel {
                        it.dismiss()
                        Router.builder().action("MainActivity").module("Main").build().call()
                        supportActivity.finish()
                    }.setOnConfirm {
                        it.dismiss()
                    }
                    .show()
            } else {
                showToast(R.string.label_video_save_fail)
            }
        }
    }

    /**
     * 视频分享
     */
    fun shareVideo(view: View) {
        if (BaseActivity.isFastClick()) {
            return
        }
        // Sharing needs a saved Uri, so the first share also saves the video. A null result shows
        // the save-failure toast.
        lifecycleScope.launch(Dispatchers.Main) {
            val uri = resolveVideoUri()
            if (uri != null) {
                val intent = Intent(Intent.ACTION_SEND)
                intent.putExtra(Intent.EXTRA_STREAM, uri)
                intent.putExtra(Intent.EXTRA_TEXT, "TelsaTec")
                intent.type = "video/*"
                startActivity(intent)
            }else {
                showToast(R.string.label_video_save_fail)
            }
        }
    }

    /**
     * Returns the cached Uri if there is one. Otherwise it saves according to the source type, and
     * any other source type gives null. The Uri is cached only on success, so a failed attempt is
     * retried on the next tap.
     */
    private suspend fun resolveVideoUri():Uri? {
        try {
            LogUtils.e3("test_", "====", videoUri)
            videoUri?.let {
                return it
            }
            val baseSource =
                source?.videoSource?.getNoWrapperSource() ?: return null
            LogUtils.e3("test_", "====", baseSource)
            showLoading()
            val uri = when (baseSource) {
                is UriSource -> {
                    Media.saveVideoFromUri(baseSource.uri)
                }
                is FileSource -> {
                    Media.saveVideoFromPath(baseSource.path)
                }
                else -> {
                    null
                }
            }
            if (uri != null) {
                videoUri = uri
                showToast(R.string.label_video_save_success)
            }
            hideLoading()
            return uri
        } catch (e: Exception) {
            // The coroutine's own cancellation is rethrown so that it propagates. Every other
            // exception is logged and turns into a null Uri.
            if (e is CancellationException) {
                throw e
            }
            hideLoading()
            LogUtils.e3("test_", e)
            return null
        }
    }

    /**
     * 加载封面
     */
    @SuppressLint("SetTextI18n")
    suspend fun loadPreview(videoInfo: VideoInfo): Boolean{
        // Every failure inside this block yields null, which makes loadPreview return false.
        val coverImage = withContext(Dispatchers.IO) {
            val retriever = try {
                val source = videoInfo.videoSource
                val mediaRetriever = MediaMetadataRetriever()
                try {
                    mediaRetriever.apply {
                        when (val baseSource = source.base) {
                            is UriSource -> setDataSource(supportActivity, baseSource.uri)
                            is FileSource -> setDataSource(baseSource.path)
                            else -> throw NotImplementedError()
                        }
                    }
                } catch (e: Exception) {
                    // Releases the retriever when setDataSource fails, before the error reaches
                    // the outer catch, so it is not leaked.
                    try {
                        mediaRetriever.release()
                    } catch (e1: Exception) { }
                    throw e
                }
                mediaRetriever
            } catch (e: Exception) {
                return@withContext null
            }
            val cover = try {
                // 获取视频的第一帧作为封面
                retriever.getFrameAtTime(0)
            } catch (e: Exception) {
                return@withContext null
            } finally {
                try {
                    retriever.release()
                } catch (e: Exception) { }
            }
            return@withContext cover
        } ?: return false

        // The views are updated on the main thread. For example, width 1920 and height 1080 show
        // as "1920*1080".
        withContext(Dispatchers.Main) {
            requireBinding().saveImage.setImageBitmap(coverImage)
            requireBinding().tvSize.setText("${videoInfo.width}*${videoInfo.height}")
        }
        return true
    }

    override fun getLayoutId(): Int = R.layout.fragment_video_save

}
