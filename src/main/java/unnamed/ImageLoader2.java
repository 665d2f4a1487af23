/*
 * Static helpers that load an image into a view with Glide. They differ in source (URL or drawable
 * resource), size override and transformation (circle crop or rounded corners), with fallback
 * drawables on failure. Each casts the given View to ImageView.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.ralbenex.usercenter.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;

public class ImageLoader2 {


    public static void loadCircleImage(Context context, String url, View view) {
        // Only this variant skips an empty url, a null view or a null context, and catches
        // exceptions such as a failed ImageView cast; the other loaders do neither.
        if (!TextUtils.isEmpty(url) && view != null && context != null) {
            try {
                Glide.with(context).load(url).placeholder(R.drawable.ic_head).error(R.drawable.ic_head).apply(RequestOptions.bitmapTransform(new CircleCrop())).into((ImageView) view);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    public static void loadImage(Context context, String url, View view) {
        Glide.with(context).load(url)
                .error(R.drawable.image_placeholder_icon)
                .into((ImageView) view);
    }

    public static void loadImageResized(Context context, String url, View view, int width, int height) {
        Glide.with(context).load(url).override(width, height).error(R.drawable.image_placeholder_icon).into((ImageView) view);
    }

    public static void loadResourceImage(Context context, int resId, View view) {
        // The resource id is boxed so Glide resolves it as a drawable resource, not a URL string.
        Glide.with(context).load(Integer.valueOf(resId)).error(R.drawable.image_placeholder_icon).into((ImageView) view);
    }

    public static void loadRoundedImage(Context context, String url, View view, int radius) {
        // radius is taken in dp and converted with DensityUtils.dp2px, because RoundedCorners
        // expects a pixel radius.
        Glide.with(context).load(url).placeholder(R.drawable.image_placeholder_icon).error(R.drawable.image_placeholder_icon).apply(RequestOptions.bitmapTransform(new RoundedCorners(DensityUtils.dp2px(context, radius)))).into((ImageView) view);
    }

}
