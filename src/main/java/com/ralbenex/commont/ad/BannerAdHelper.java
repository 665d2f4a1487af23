/*
 * Shows a banner in a FrameLayout given to attachToLayout, which records the ad type and passes
 * the container to setupContainer. loadAd then observes the current ads object's init state; for
 * each state reported, it makes the container visible and asks the banner provider to load into
 * it, with this helper as the listener. loadAd does nothing if there is no current ads object, no
 * activity or no banner provider. Every listener callback defers to the interface default.
 */
package com.ralbenex.commont.ad;

import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import androidx.compose.runtime.internal.StabilityInferred;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.LifecycleOwner;

import com.belroro.ads.AdBannerView;
import com.belroro.ads.AdsUtils;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@StabilityInferred(
   parameters = 0
)
public final class BannerAdHelper extends AdHelper implements AdsUtils.BannerListener {
   public static final int $stable = 8;
   /**
    * Stays 0 until attachToLayout sets it; it is read at each load and passed to loadBanner.
    */
   public int adType;

   /**
    * Run by the observer in loadAd each time an init state is reported; any state other than -1
    * goes straight to loading.
    */
   public static void loadBannerOnState(BannerAdHelper helper, AdBannerView.AdBannerProvider provider, FragmentActivity activity, int state) {
      // a state of -1 only goes on while the container is still attached
      if (state == -1 && !helper.getBannerContainer().isAttachedToWindow()) {
         return;
      }
      // The container is shown before the banner is requested into it.
      helper.getBannerContainer().setVisibility(View.VISIBLE);
      helper.getBannerContainer().setForegroundGravity(Gravity.CENTER);
      provider.loadBanner(helper.adType, activity, helper.getBannerContainer(), helper);
   }

   // bit 2 of the mask means the drawable argument was left out
   public static void attachToLayout$default(BannerAdHelper helper, FrameLayout banner, int adType, Drawable backgroundDrawable, int mask, Object marker) {
      helper.attachToLayout(banner, adType, (mask & 4) != 0 ? null : backgroundDrawable);
   }

   @Override
   public void onLoad() {
      AdsUtils.BannerListener.super.onLoad();
   }

   @Override
   public void onClick() {
      AdsUtils.BannerListener.super.onClick();
   }

   @Override
   public void onClose() {
      AdsUtils.BannerListener.super.onClose();
   }

   @Override
   public void onShow() {
      AdsUtils.BannerListener.super.onShow();
   }

   @Override
   public void onFail(@NotNull Object... args) {
      AdsUtils.BannerListener.super.onFail(args);
   }

   @Override
   public void release() {}

   @Override
   public void loadAd(@NotNull LifecycleOwner lifecycleOwner) {
      AdsUtils.BaseAds ads = AdsUtils.getCurrentAds();
      if (ads != null) {
         FragmentActivity fragmentActivity = this.getActivity();
         if (fragmentActivity != null) {
            AdBannerView.AdBannerProvider provider = AdsUtils.INSTANCE.getBannerListener();
            if (provider != null) {
               // The lambda captures the provider and activity found at this point, and the
               // observer is tied to lifecycleOwner, so each later state reuses them.
               ads.observeInitState(lifecycleOwner, state -> loadBannerOnState(this, provider, fragmentActivity, state));
               return;
            }
         }
      }
   }

   /**
    * Stores adType for later loads and hands the container and an optional background to
    * setupContainer; the drawable is null when it comes through attachToLayout$default with mask
    * bit value 4 set.
    */
   public final void attachToLayout(@NotNull FrameLayout banner, int adType, @Nullable Drawable backgroundDrawable) {
      this.adType = adType;
      this.setupContainer(banner, backgroundDrawable);
   }
}
