/*
 * Applies watermark text styling to whichever WatermarkDraw the provider currently holds, and
 * downloads and applies fonts. Every setter returns silently when there is no draw. Most setters
 * write both to the draw and to its textConfig, while setBorderColor and setWatermarkText touch
 * only the draw. loadTypeface records a pending font id, fetches the file through a lazily built
 * download cache that calls back into this class for keys, URLs and cache state, and applies the
 * typeface only if that id is still pending.
 */
package unnamed

import android.graphics.Typeface
import android.text.Layout
import com.ralbenex.codeutils.NetworkUtils
import com.ralbenex.commont.R
import com.ralbenex.database.bean.FontBean
import com.ralbenex.photoeraser.controller.watermark.WatermarkDraw
import java.io.File
import java.util.concurrent.CancellationException
import kotlin.time.Duration.Companion.seconds
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeout

/**
 * 水印画笔属性与字体下载管理器
 */
class WatermarkFontManager(
    override val watermarkDrawProvider: ObservableRef<WatermarkDraw?>,
    private val onChanged: () -> Unit,
    private val onReset: () -> Unit = {}
) : WatermarkStateCallbacks, FontSource<FontBean> {

    // Delegated to the provider, so each access sees its current value.
    private val watermarkDraw: WatermarkDraw? by watermarkDrawProvider

    private val baseUrl = "https://resources.example/"

    // Lazy, so the cache and its directory are set up on the first font request.
    private val fontPager: FileDownloadCache<FontBean> by lazy {
        FileDownloadCache(
            baseUrl,
            AppStorage.cacheDir(".font"),
            this
        )
    }

    fun withWatermarkDraw(function: (WatermarkDraw) -> Unit) {
        watermarkDraw?.let { function(it) }
    }

    override suspend fun loadTypeface(bean: FontBean?): Boolean {
        val draw = watermarkDraw ?: return false
        return withContext(Dispatchers.Main) {
            Logger3.log("test_设置字体开始", bean, draw.textConfig().pendingFontId())
            // A null bean clears the typeface and every font id, and counts as success.
            if (bean == null) {
                draw.setTypeface(null)
                draw.textConfig().setAppliedFontId(null)
                draw.textConfig().setPendingFontId(null)
                draw.textConfig().setTypeface(null)
                return@withContext true
            }
            // Set before downloading, so a later call overwrites it and wins over this one.
            draw.textConfig().setPendingFontId(bean.id)
            try {
                // Only files that are not cached need the network; this exception takes the
                // generic failure toast below.
                if (!isFontCached(bean) && !NetworkUtils.isConnected()) {
                    throw Exception("网络未连接")
                }
                // After 30 seconds this throws TimeoutCancellationException, which is caught
                // below.
                val file = withTimeout(30.seconds) { fontPager.fetchFile(bean) }
                // If the caller was cancelled this throws CancellationException, which is caught
                // without a toast.
                ensureActive()
                Logger3.log("test_获取字体成功", bean, draw.textConfig().pendingFontId(), file)

                val id = bean.id
                val current = draw.textConfig().pendingFontId()
                // Stale result: if font A was requested and then B, A's download finishing here
                // finds B pending and returns false without applying.
                if (current == null || id != current) {
                    return@withContext false
                }

                val typeface = Typeface.createFromFile(file)
                draw.textConfig().setTypeface(typeface)
                draw.setTypeface(typeface)
                draw.textConfig().setAppliedFontId(bean.id)
                return@withContext true
            } catch (e: Exception) {
                Logger3.log("test_获取字体失败", bean, e)
                // TimeoutCancellationException is a CancellationException, so it must be tested
                // first to get its own toast.
                if (e is TimeoutCancellationException) {
                    ToastUtils.show(R.string.network_timeout)
                } else if (e !is CancellationException) {
                    ToastUtils.show(R.string.network_fail_retry)
                }
            }
            false
        }
    }

    override fun reset() {
        onReset()
    }

    override fun setBorderColor(color: Int) {
        val draw = watermarkDraw ?: return
        draw.setBorderColor(color)
    }

    override fun setBorderWidth(value: Int) {
        val draw = watermarkDraw ?: return
        draw.setBorderWidth(value)
        draw.textConfig().setBorderWidth(value)
    }

    override fun setTextColor(color: Int) {
        val draw = watermarkDraw ?: return
        draw.setTextColor(color)
        draw.textConfig().setTextColor(color)
    }

    override fun setTextSize(size: Float) {
        val draw = watermarkDraw ?: return
        draw.setTextSize(size)
        draw.textConfig().setTextSize(size)
    }

    override fun setLetterSpacing(value: Float) {
        val draw = watermarkDraw ?: return
        draw.setLetterSpacing(value)
        draw.textConfig().setLetterSpacing(value)
    }

    override fun setLineSpacing(value: Float) {
        val draw = watermarkDraw ?: return
        draw.setLineSpacing(value)
        draw.textConfig().setLineSpacing(value)
    }

    override fun setAlignment(alignment: Layout.Alignment) {
        val draw = watermarkDraw ?: return
        draw.setAlignment(alignment)
        draw.textConfig().setAlignment(alignment)
    }

    override fun setWatermarkText(text: String) {
        val draw = watermarkDraw ?: return
        draw.updateText(text)
    }

    override fun isFontCached(item: FontBean): Boolean =
        fontPager.fileExists(item)

    override fun buildCacheKey(item: FontBean): String =
        item.name + TextJoiner.join(item.region,item.fontLanguage)

    override fun getFontUrl(item: FontBean): String = item.fontUrl

    override fun updateCacheState(item: FontBean, file: File?) {
        // Writes -1 when no file was obtained and 1 when one was; markCacheLoading writes 2.
        item.cacheState.value = if (file == null) -1 else 1
    }

    override fun markCacheLoading(item: FontBean) {
        item.cacheState.value = 2
    }

    fun notifyChanged() {
        onChanged()
    }

    fun <T : Any> withDrawOr(o: T, function: (WatermarkDraw) -> T?): T {
        // Falls back to o both when there is no draw and when function returns null.
        return watermarkDraw?.let(function) ?: o
    }
}
