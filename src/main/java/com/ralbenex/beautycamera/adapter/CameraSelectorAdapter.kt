/*
 * Binds a row of camera entries, giving each of the first six positions a fixed lens icon and
 * tinting the icon of the camera whose id matches the stored selection. updateSelectedCamera
 * stores a new id and triggers a payload refresh of every item, which lands in the payload
 * overload of convert, so only the tint changes while icons set by the full bind stay. Both bind
 * paths compare against the same selectedCameraId, so a full rebind and a partial one give the
 * same tint.
 */
package com.ralbenex.beautycamera.adapter

import android.annotation.SuppressLint
import android.widget.ImageView
import androidx.annotation.ColorInt
import androidx.camera.core.CameraInfo
import androidx.camera.core.impl.CameraInfoInternal
import com.ralbenex.beautycamera.R
import com.ralbenex.commont.R.color as ColorR
import com.ralbenex.commont.adapter.DivideEquallyAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import unnamed.AssetResUtils

class CameraSelectorAdapter :
    DivideEquallyAdapter<CameraInfo, BaseViewHolder>(R.layout.item_camera_selector, null, 3) {

    /**
     * Indexed by layout position; positions from 6 upward get no icon set here and keep whatever
     * image the view already showed.
     */
    private val lensIcons by lazy {
        intArrayOf(
            R.drawable.ic_lens_1,
            R.drawable.ic_lens_1x,
            R.drawable.ic_lens_2,
            R.drawable.ic_lens_3,
            R.drawable.ic_lens_4,
            R.drawable.ic_lens_5,
        )
    }

    @get:ColorInt
    private val selectColor by lazy {
        AssetResUtils.getColor(ColorR.select_color)
    }

    /**
     * Only entries that are CameraInfoInternal can match this id; any other CameraInfo item is
     * drawn untinted.
     */
    private var selectedCameraId: String? = null

    @SuppressLint("RestrictedApi")
    override fun convert(holder: BaseViewHolder, item: CameraInfo) {
        super.convert(holder, item)

        if (holder.layoutPosition < lensIcons.size) {
            holder.setImageResource(R.id.image, lensIcons[holder.layoutPosition])
        }

        try {
            val img = holder.getView<ImageView>(R.id.image)
            val currentSelected = item as? CameraInfoInternal
            if (currentSelected is CameraInfoInternal) {
                // 使用当前选中的摄像头ID设置选中状态
                val isSelected = currentSelected.cameraId == selectedCameraId
                if (isSelected) {
                    img.setColorFilter(selectColor)
                } else {
                    img.clearColorFilter()
                }
            }else{
                img.clearColorFilter()
            }
        } catch (ignore: Exception) {
        }
    }

    @SuppressLint("RestrictedApi")
    override fun convert(
        holder: BaseViewHolder,
        item: CameraInfo,
        payloads: List<Any>
    ) {
        super.convert(holder, item, payloads)

        try {
            val img = holder.getView<ImageView>(R.id.image)
            // Same rule as the full bind; the payload value itself is not read, only the stored
            // id.
            val currentSelected = item  as? CameraInfoInternal
            if (currentSelected is CameraInfoInternal) {
                // payload 应该是选中的摄像头ID
                val isSelected = currentSelected.cameraId == selectedCameraId
                if (isSelected) {
                    img.setColorFilter(selectColor)
                } else {
                    img.clearColorFilter()
                }
            }else{
                img.clearColorFilter()
            }
        } catch (ignore: Exception) {
        }
    }

    /**
     * 更新选中的摄像头
     */
    @SuppressLint("RestrictedApi")
    fun updateSelectedCamera(selectedCamera: CameraInfo) {
        try {
            val currentSelected = selectedCamera as? CameraInfoInternal
            if (currentSelected is CameraInfoInternal) {
                val newSelectedId = currentSelected.cameraId
                // Selecting the camera that is already selected returns without a refresh; e.g.
                // stored id "0" and new id "1" stores "1" and rebinds all items, tinting only the
                // one whose id is "1".
                if (selectedCameraId != newSelectedId) {
                    selectedCameraId = newSelectedId
                    // 使用 payload 来优化刷新，只更新颜色变化
                    if (itemCount > 0) {
                        notifyItemRangeChanged(0, itemCount, newSelectedId)
                    }
                }
            }
        } catch (ignore: Exception) {
        }
    }

}
