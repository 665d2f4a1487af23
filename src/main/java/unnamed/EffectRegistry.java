/*
 * Keeps one ItemsHolder per beauty category index, 0 to 5. Each holder is built on first use and
 * cached in a lazily created SparseArray. Reads go through getOrCreateEffect, usually for
 * currentIndex. hasAnyActive and applyToAll walk only the holders already in the cache.
 */
package unnamed;

import android.util.SparseArray;

import androidx.compose.runtime.internal.StabilityInferred;
import androidx.core.util.SparseArrayKt;

import com.ralbenex.bodybeautify.controller.skin.FuEffectAdapter;
import com.ralbenex.fu.R;

import java.util.Iterator;
import java.util.List;

import kotlin.Lazy;
import kotlin.LazyKt;

@StabilityInferred(parameters = 0)
public final class EffectRegistry {
  public static final int STABILITY_BITS = 8;

  /**
   * Starts at 4. createEffect maps 4 to SkinEffect and getTitleRes maps it to the skin title.
   */
  public int currentIndex = 4;

  /**
   * The array starts with room for 5 entries and grows as needed.
   */
  public final Lazy cache = LazyKt.lazy(EffectRegistry::cache_delegate$lambda$0);

  public static SparseArray cache_delegate$lambda$0() {
    return new SparseArray(5);
  }

  public final SparseArray<ItemsHolder> getCache() {
    return (SparseArray<ItemsHolder>) cache.getValue();
  }

  public final int getCurrentIndex() {
    return currentIndex;
  }

  public static void getCurrentIndex$annotations() {
  }

  /**
   * Returns a new instance on every call and null for any index outside 0 to 5.
   */
  public final ItemsHolder createEffect(final int categoryIndex) {
    return switch (categoryIndex) {
      case 0 -> new FaceEffect();
      case 1 -> new EyeEffect();
      case 2 -> new NoseFuEffectProvider();
      case 3 -> new EffectListProvider2();
      case 4 -> new SkinEffect();
      case 5 -> new EffectListProvider();
      default -> null;
    };
  }

  /**
   * A hit is written back unchanged. A null result is never stored, so index 7 returns null on
   * every call and leaves the cache as it was.
   */
  public final ItemsHolder getOrCreateEffect(final int categoryIndex) {
    SparseArray cache = getCache();
    int key = categoryIndex;
    ItemsHolder holder = (ItemsHolder) cache.get(key);
    if (holder == null) {
      holder = createEffect(categoryIndex);
    }
    if (holder != null) {
      SparseArray cache2 = getCache();
      int key2 = categoryIndex;
      cache2.put(key2, holder);
    }
    return holder;
  }

  public final ItemsHolder getCurrentEffect() {
    int categoryIndex = currentIndex;
    return getOrCreateEffect(categoryIndex);
  }

  /**
   * Out-of-range indices fall back to the face title, whereas createEffect returns null for them.
   */
  public final int getTitleRes(final int index) {
    return switch (index) {
      case 0 -> R.string.fu_face_face;
      case 1 -> R.string.fu_face_eye;
      case 2 -> R.string.fu_face_nose;
      case 3 -> R.string.fu_face_mouth;
      case 4 -> com.ralbenex.body.R.string.beautify_function_title_skin;
      case 5 -> R.string.fun_face_eyebrow;
      default -> R.string.fu_face_face;
    };
  }

  public final List<FuEffectAdapter.FuEffectBean> getCurrentEffectItems() {
    int categoryIndex = currentIndex;
    ItemsHolder effect = getOrCreateEffect(categoryIndex);
    // Null when currentIndex has no effect mapped to it.
    return effect != null ? effect.getItems() : null;
  }

  /**
   * Categories never fetched are not in the cache and so are not checked. The scan returns on the
   * first item whose isVipLocked is true, and an empty cache gives false.
   */
  public final boolean hasAnyActive() {
    Iterator iterator = SparseArrayKt.valueIterator(getCache());
    while (iterator.hasNext()) {
      for (FuEffectAdapter.FuEffectBean item : ((ItemsHolder) iterator.next()).getItems()) {
        if (item.isVipLocked()) {
          return true;
        }
      }
    }
    return false;
  }

  /**
   * Every cached item has its level reset. When activate is false, the first flag is left as it
   * was.
   */
  public final void applyToAll(final boolean activate) {
    Iterator iterator = SparseArrayKt.valueIterator(getCache());
    while (iterator.hasNext()) {
      for (FuEffectAdapter.FuEffectBean item : ((ItemsHolder) iterator.next()).getItems()) {
        item.getData().resetLevel();
        if (activate) {
          item.setFirst(true);
        }
      }
    }
  }

  /**
   * Bit 0 of i forces z to false, so i = 1 always calls applyToAll(false); marker is not read.
   */
  public static void applyToAllDefaults(EffectRegistry effectRegistry, boolean z, int i, Object marker) {
    if ((i & 1) != 0) {
      z = false;
    }
    effectRegistry.applyToAll(z);
  }
}
