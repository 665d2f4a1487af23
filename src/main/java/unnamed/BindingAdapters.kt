/*
 * Data-binding adapters that set an ImageView's image, a TextView's text or font, and a View's
 * selected state from bound values; each adapter treats null or a zero id as "nothing to show" and
 * acts on its own.
 */
package unnamed

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.FontRes
import androidx.core.content.res.ResourcesCompat
import androidx.databinding.BindingAdapter
import com.bumptech.glide.Glide
import kotlin.jvm.JvmStatic

object BindingAdapters {

    @JvmStatic
    @BindingAdapter("loadImage")
    fun loadImage(view: ImageView, data: Any?) {
        // A null value clears the drawable and skips Glide, so the view does not keep showing the
        // image from an earlier binding.
        if (data == null) {
            view.setImageDrawable(null)
            return
        }
        Glide.with(view).load(data).into(view)
    }


    @JvmStatic
    @BindingAdapter("loadText")
    fun loadText(view: TextView, data: Any?) {
        if (data == null) {
            view.text = null
            return
        }

        // An Int is taken as a string resource id for TextView.setText(int); 0 stands for no
        // resource and clears the text instead of being looked up.
        if (data is Int) {
            if (data == 0) {
                view.text = null
                return
            }
            view.setText(data)
            return
        }

        // Values that are neither null, Int nor CharSequence fall through, and the TextView keeps
        // whatever text it already had.
        if (data is CharSequence) {
            view.text = data
            return
        }

    }


    @JvmStatic
    @BindingAdapter("customFonts")
    fun setCustomFont(textView: TextView, @FontRes fontId: Int) {
        // A zero font id leaves the typeface as it is; a non-zero id is loaded and applied only
        // when both AppFeatures checks pass.
        if (fontId == 0) {
            return
        } else if (AppFeatures.canUseCustomFonts() && AppFeatures.isCustomFontEnabled()) {
            val typeface = ResourcesCompat.getFont(textView.context, fontId)
            textView.typeface = typeface
        }
    }

    @JvmStatic
    @BindingAdapter("isSelected")
    fun setSelectedState(view: View, selected: Boolean) {
        // 在这里，使用传入的selected参数设置视图的选中状态
        view.isSelected = selected
    }
}
