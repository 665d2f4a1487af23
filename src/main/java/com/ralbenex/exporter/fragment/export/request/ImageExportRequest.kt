/*
 * Describes one export: the scene, ordinary and HD target sizes, a file for display, an optional
 * original source, optional AIGC info and an availability flag. The parcel constructor reads the
 * fields in exactly the order writeToParcel writes them. requestAigcInfo hands out the AIGC info
 * only when isAigcInfoEnabled() is true.
 */
package com.ralbenex.exporter.fragment.export.request

import android.os.Parcel
import android.os.Parcelable

import androidx.annotation.Keep
import androidx.compose.ui.unit.IntSize
import androidx.core.os.ParcelCompat

import com.ralbenex.commont.source.ImageSource

import java.io.File

import unnamed.ImageExportFlag
import unnamed.isAigcInfoEnabled
import unnamed.readIntSize
import unnamed.writeIntSize

@Keep
data class ImageExportRequest(
    // ========= 场景参数
    val from: String?, // 场景

    // ========= 导出参数
    val ordinarySize: IntSize,
    val hdSize: IntSize,

    val thumbSource: File, // 用于显示的原图
    val orgSource: ImageSource?, // 原始图片的数据源，可以为空
    val aigcInfo: AigcInfo?,

    // ========= 可用性设置
    val flag: ImageExportFlag
): Parcelable {

    /**
     * A null thumbSource path makes checkNotNull throw IllegalStateException. The flag is rebuilt
     * from its stored int.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readIntSize(),
        parcel.readIntSize(),
        File(checkNotNull(parcel.readString())),
        ParcelCompat.readParcelable(parcel, ImageSource::class.java.classLoader, ImageSource::class.java),
        ParcelCompat.readParcelable(parcel, AigcInfo::class.java.classLoader, AigcInfo::class.java),
        ImageExportFlag(parcel.readInt())
    )

    /**
     * Returns null when AIGC is disabled, regardless of aigcInfo. When enabled, a null aigcInfo
     * throws IllegalStateException through error().
     */
    fun requestAigcInfo(): AigcInfo? {
        if (!isAigcInfoEnabled()) {
            return null
        }
        return aigcInfo ?: error("AIGC Metadata is enabled, but AigcInfo is null")
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(from)
        parcel.writeIntSize(ordinarySize)
        parcel.writeIntSize(hdSize)
        // Only the absolute path is stored, so a relative File comes back as an absolute one.
        parcel.writeString(thumbSource.absolutePath)
        // Null orgSource or aigcInfo is written as a null marker and read back as null.
        parcel.writeParcelable(orgSource, flags)
        parcel.writeParcelable(aigcInfo, flags)
        // Only the flag's int value is written; the constructor wraps it in a new ImageExportFlag.
        parcel.writeInt(flag.flag)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<ImageExportRequest> {
        override fun createFromParcel(parcel: Parcel): ImageExportRequest {
            return ImageExportRequest(parcel)
        }

        override fun newArray(size: Int): Array<ImageExportRequest?> {
            return arrayOfNulls(size)
        }
    }
}
