/*
 * Builds the banner list from three parallel resource arrays of titles, contents and images, and
 * keeps it in the composition slot so later recompositions return the stored list. Entry i pairs
 * image i with title i and content i, and the list is only as long as the shortest array.
 */
package unnamed;

import android.content.res.Resources;
import android.content.res.TypedArray;

import androidx.compose.runtime.Composable;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerKt;
import androidx.compose.runtime.Stable;
import androidx.compose.ui.platform.AndroidCompositionLocals_androidKt;

import com.ralbenex.usercenter.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import kotlin.ranges.RangesKt;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class BannerBeanKt {

@Composable
@Stable
@NotNull
public static final List<BannerBean> rememberBannerBeans(@Nullable androidx.compose.runtime.Composer $composer,
                                          int $changed) {
  if (ComposerKt.isTraceInProgress()) { ComposerKt.traceEventStart(-214787457, $changed, -1, "com.ralbenex.account.newSubscribe.banner.rememberBannerBean (BannerBean.kt:15)"); }

  Resources res = $composer.consume(AndroidCompositionLocals_androidKt.getLocalResources());
  Object key1 = $composer.rememberedValue();
  // The empty marker means the slot was never written, so resources are read only on the first
  // composition. The list is not rebuilt when Resources change because nothing is compared against
  // it.
  if (key1 == Composer.Companion.getEmpty()) {
    String[] stringArray = res.getStringArray(R.array.vip_banner_titles);
    Objects.requireNonNull(stringArray);

    String[] stringArray2 = res.getStringArray(R.array.vip_banner_contents);
    Objects.requireNonNull(stringArray2);

    TypedArray typedArray = res.obtainTypedArray(R.array.vip_banner_imgs);
    Objects.requireNonNull(typedArray);

    // Only as many banners as all three arrays can fill
    int size = RangesKt.coerceAtMost(RangesKt.coerceAtMost(stringArray.length, stringArray2.length), typedArray.length());

    // Example: 4 titles, 3 contents and 5 images give size 3, so only entries 0 to 2 are built.
    ArrayList<BannerBean> arrayList = new ArrayList<>(size);
    for (int i = 0; i < size; ++i) {
      // An image slot with no resource id falls back to the watermark drawable.
      arrayList.add(
              new BannerBean(
                      typedArray.getResourceId(i, R.drawable.vip_banner_watermark),
                      Objects.requireNonNull(stringArray[i]),
                      Objects.requireNonNull(stringArray2[i])
              )
      );
    }
    // Recycled only after every getResourceId call, because a recycled TypedArray must not be
    // read.
    typedArray.recycle();

    // Reassigning key1 lets the cast below return the new list instead of the empty marker.
    $composer.updateRememberedValue(key1 = arrayList);
  }
  List result = (List) key1;
  if (ComposerKt.isTraceInProgress()) { ComposerKt.traceEventEnd(); }
  return result;
}

}
