package unnamed

import android.content.Context
import android.graphics.Bitmap
import androidx.compose.ui.unit.IntSize
import com.ralbenex.commont.source.ImageSource
import com.ralbenex.exporter.fragment.export.request.AigcInfo
import com.ralbenex.exporter.fragment.export.request.ImageExportRequest

/** Builds the export page's request and reads what it allows. */
object ExportRequestUtils {

    /**
     * The request for exporting [source] as opened from [fromComponent]; [result] is the original
     * image, when there is one. The request carries no mark of [isGiftVip]: a gift is not an
     * unlock, so the watermark stays under its purchase check.
     */
    suspend fun createRequest(
        context: Context,
        fromComponent: String,
        source: ImageSource,
        result: ImageSource?,
        aigcInfo: AigcInfo?,
        isGiftVip: Boolean,
    ): ImageExportRequest =
        buildRequestFromSource(context, fromComponent, source, result, aigcInfo)
            ?: error("export request is null")

    /** The request for exporting [bitmap] (shown at [hdSize]) from the editor [from]. */
    suspend fun createImageExportRequest(
        context: Context,
        from: String?,
        bitmap: Bitmap,
        hdSize: IntSize,
        source: ImageSource?,
        aigcInfo: AigcInfo?,
        shareInvite: Boolean,
        shareProjectToCommunity: Boolean,
        shareVideoToCommunity: Boolean,
    ): ImageExportRequest =
        buildRequestFromBitmap(
            context, from, bitmap, hdSize, source, aigcInfo,
            shareInvite, shareProjectToCommunity, shareVideoToCommunity
        ) ?: error("export request is null")

    /** A transparent image is saved as PNG by default. */
    fun prefersPng(request: ImageExportRequest): Boolean = requestHasFlag1(request)

    /** HEIF keeps no transparency, so it is not offered for a transparent image. */
    fun disallowsHeif(request: ImageExportRequest): Boolean = requestHasFlag1(request)

    /**
     * Whether the export offers the watermark option at all. No request flag turns it off, so it
     * always does: turning it off would remove the watermark without its purchase check.
     */
    fun isWatermarkEnabled(request: ImageExportRequest): Boolean = true

    /** The watermark option is left out for a VIP user, whose exports carry none. */
    fun isHidden(request: ImageExportRequest): Boolean = VipManager.getInstance().isVip()
}

/** Whether the exported image has transparent pixels (the request's flag 1). */
fun ImageExportRequest.hasAlpha(): Boolean = requestHasFlag1(this)
