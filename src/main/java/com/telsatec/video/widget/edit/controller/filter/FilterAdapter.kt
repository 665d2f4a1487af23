/*
 * Lists video filters in a selectable grid and turns the selected one into an ffmpeg argument
 * array. The companion's createAdapter reads parallel name and image resource arrays, maps each
 * name resource to a filter string through getFilterTemplate, and wraps them in FilterBean items.
 * At bind time convert draws each item and highlights the selected one. buildFfmpegArgs takes the
 * selected item's template, puts the strength value into it when the position is adjustable, and
 * writes the input path, filter and output path into one reused args array.
 */
package com.telsatec.video.widget.edit.controller.filter

import android.content.Context
import android.graphics.Color
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import com.ralbenex.commont.adapter.SelectAdapter
import com.ralbenex.commont.widget.SuperTextView
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.telsatec.video.R
import java.util.ArrayList

class FilterAdapter(
    livedata: List<FilterBean>
) :
    SelectAdapter<FilterAdapter.FilterBean, BaseViewHolder>(R.layout.item_filter, livedata) {

    init {
        // The first item starts selected, so buildFfmpegArgs has an item to use before any tap.
        selectPosition(0)
    }

    // ffmpeg command template; the input path, filter and output path slots are filled in per call
    private val args = arrayOf(
        "-y", "-i", "inPath", "-vf", "filter", "-vcodec", "libx264", "-strict", "-2", "-acodec",
        "aac", "-preset", "superfast", "-movflags", "faststart", "outPath"
    )
    /**
     * Value placed into the %s slot of adjustable templates; it stays 0.0 until setStrength is
     * called.
     */
    private var strength = 0.0F

    override fun convert(helper: BaseViewHolder, item: FilterAdapter.FilterBean) {
        val view = helper.getView(R.id.stv_item) as SuperTextView
        // A zero name resource skips setText, so the view keeps whatever text it already held.
        if (item.nameRes != 0) {
            view.setText(item.nameRes)
        }
        view.setTopDrawable(item.imageRes)
        // Selection state comes from SelectAdapter, and the text colour is set from it on every
        // bind so a rebound view does not keep the previous colour.
        view.setSelected(isItemSelected(helper))
        if (view.isSelected()) {
            view.setTextColor(Color.parseColor("#FF58A2F9"))
        } else {
            view.setTextColor(Color.parseColor("#DEFFFFFF"))
        }
    }

    // A negative index counts from the end of the argument list
    private fun setArg(index: Int, arg: String) {
        // Example: with 16 entries, index -1 writes slot 15, the output path.
        if (index >= 0) {
            this.args[index] = arg
        } else {
            this.args[this.args.size + index] = arg
        }
    }

    fun getFilterTitle(): String {
        // Titles follow the position, not the item's name resource, so they match only while the
        // resource array keeps this order; positions outside 0..16 get the fallback text.
        val position = this.selectedPosition
        return when (position) {
            0 -> "无滤镜"
            1 -> "对比度"
            2 -> "亮度"
            3 -> "饱和度"
            4 -> "渐入"
            5 -> "黑白"
            6 -> "锐化"
            7 -> "反锐化"
            8 -> "渐晕"
            9 -> "闪烁渐晕"
            10 -> "视频颤抖"
            11 -> "色彩变幻"
            12 -> "模糊处理"
            13 -> "镜像翻转"
            14 -> "垂直翻转"
            15 -> "负片"
            16 -> "均匀噪声"
            else -> "数组越界"
        }
    }

    fun setStrength(strength: Float) {
        this.strength = strength
    }

    fun getStrength(): Float {
        return this.strength
    }

    fun buildFfmpegArgs(inPath: String, outPath: String): Array<String>? {
        // Null means no selection, or a blank template, such as the empty string getFilterTemplate
        // returns for an unrecognised name resource.
        val item = this.getSelectedItem() ?: return null
        if (item.filter.isBlank()) {
            return null
        } else {
            var param: String = item.filter
            if (FilterUtils.isAdjustable(this.selectedPosition)) {
                try {
                    // Example: template eq=contrast=%s with strength 1.5 gives eq=contrast=1.5. If
                    // formatting throws, the raw template is used as is.
                    param = String.format(param, strength.toString())
                } catch (e: Exception) {
                    // keep the unformatted filter template
                }
            }

            // The same args array is overwritten and returned on every call, so a caller holding
            // an earlier result sees it change on the next build.
            this.setArg(2, inPath)
            this.setArg(-1, outPath)
            this.setArg(4, param)
            return this.args
        }
    }


    /**
     * One grid entry: the label and icon resources and the ffmpeg -vf filter string, which may
     * hold one %s slot.
     */
    data class FilterBean(
        @StringRes
        val nameRes: Int,
        @DrawableRes
        val imageRes: Int,
        val filter: String
    )

    companion object Factory {


        /**
         * Maps a filter name resource to its -vf expression; templates with %s take the strength
         * value, and any unmatched resource, filter_name_0 included, yields an empty string.
         */
        fun getFilterTemplate(@StringRes res: Int): String {
            if (res == R.string.filter_name_1) {
                return "eq=contrast=%s"
            } else if (res == R.string.filter_name_2) {
                return "eq=brightness=%s"
            } else if (res == R.string.filter_name_3) {
                return "eq=saturation=%s"
            } else if (res == R.string.filter_name_4) {
                return "fade=in:0:90"
            } else if (res == R.string.filter_name_5) {
                return "lutyuv='u=128:v=128'"
            } else if (res == R.string.filter_name_6) {
                return "unsharp=luma_msize_x=7:luma_msize_y=7:luma_amount=2.5"
            } else if (res == R.string.filter_name_7) {
                return "unsharp=7:7:-2:7:7:-2"
            } else if (res == R.string.filter_name_8) {
                return "vignette=PI/%s"
            } else if (res == R.string.filter_name_9) {
                return "vignette='PI/4+random(1)*PI/50':eval=frame"
            } else if (res == R.string.filter_name_10) {
                return "crop='in_w/2:in_h/2:(in_w-out_w)/2+((in_w-out_w)/2)*sin(n/10):(in_h-out_h)/2+((in_h-out_h)/2)*sin(n/7)' "
            } else if (res == R.string.filter_name_11) {
                return "hue='H=2*PI*t:s=sin(2*PI*t)+1'"
            } else if (res == R.string.filter_name_12) {
                return "boxblur=5:1:cr=0:ar=0"
            } else if (res == R.string.filter_name_13) {
                return "crop=iw/2:ih:0:0,split[left][tmp];[tmp]hflip[right];[left]pad=iw*2[a];[a][right]overlay=w"
            } else if (res == R.string.filter_name_14) {
                return "vflip"
            } else if (res == R.string.filter_name_15) {
                return "lutyuv='y=maxval+minval-val:u=maxval+minval-val:v=maxval+minval-val'"
            } else {
                return if (res == R.string.filter_name_16) "noise=alls=20:allf=t+u" else ""
            }
        }



        fun createAdapter(context: Context): FilterAdapter{
            // Both typed arrays are read by the same index; the title array's length sets the item
            // count, and a missing entry falls back to filter_name_0 or the shared template icon.
            val titleArray = context.resources.obtainTypedArray(R.array.video_filter_name)
            val imageArray = context.resources.obtainTypedArray(R.array.video_filter_image)

            val datas = ArrayList<FilterBean>(titleArray.length())

            repeat(titleArray.length()){
                val nameRes = titleArray.getResourceId(it, R.string.filter_name_0)
                val iconRes = imageArray.getResourceId(it, com.ralbenex.commont.R.drawable.ic_filter_template)
                val temp = FilterBean(
                    nameRes,
                    iconRes,
                    getFilterTemplate(nameRes)
                )
                datas.add(temp)
            }
            // Typed arrays must be recycled once read; both are released here, after the loop has
            // copied out every resource id.
            titleArray.recycle()
            imageArray.recycle()

            val filterAdapter = FilterAdapter(datas)

            return filterAdapter
        }
    }


}
