/*
 * Keeps an observable list of permission groups, each holding string resources, permission names
 * and a granted flag. The constructor builds the default items through createItem, which asks
 * PermissionUtils for the current state, and copies them into a snapshot state list so that
 * Compose readers recompose when an entry changes. refreshPermissionStatus rechecks every item and
 * replaces only those whose flag differs. autoRefreshPermissionStatusOnResume, called from a
 * composition, adds a lifecycle observer that runs that refresh on each ON_RESUME and removes the
 * observer when the effect is disposed.
 */
package com.ralbenex.account.permission;

import android.content.Context;
import android.os.Build;

import androidx.annotation.StringRes;
import androidx.compose.runtime.Composable;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerKt;
import androidx.compose.runtime.DisposableEffectResult;
import androidx.compose.runtime.DisposableEffectScope;
import androidx.compose.runtime.EffectsKt;
import androidx.compose.runtime.RecomposeScopeImplKt;
import androidx.compose.runtime.ScopeUpdateScope;
import androidx.compose.runtime.SnapshotStateKt;
import androidx.compose.runtime.internal.StabilityInferred;
import androidx.compose.runtime.snapshots.SnapshotStateList;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.compose.LocalLifecycleOwnerKt;

import com.ralbenex.usercenter.R;

import java.util.Arrays;
import java.util.List;

import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;

import org.jetbrains.annotations.Nullable;

import unnamed.NonNull2;
import unnamed.PermissionItem;
import unnamed.PermissionUtils;

@StabilityInferred(parameters = 0)
public final class PermissionManager {
   public static final int $stable = 8;
   @NonNull2
   public final Context context;
   /**
    * Live state list that getPermissionItems hands out; refreshPermissionStatus replaces entries
    * with copies instead of changing them.
    */
   @NonNull2
   public final SnapshotStateList<PermissionItem> permissionItems;

   public PermissionManager(@NonNull2 Context context) {
      this.context = context;
      // The context must be assigned first, because building the items reads it;
      // toMutableStateList copies the read-only result into a mutable state list.
      this.permissionItems = SnapshotStateKt.toMutableStateList(this.createDefaultPermissionItems());
   }

   /**
    * The granted flag is taken from PermissionUtils once, at creation, and minSdkToSkip is passed
    * through unchanged. Arrays.copyOf gives the varargs call its own array, separate from the one
    * stored in the item.
    */
   public final PermissionItem createItem(@StringRes int nameResId, @StringRes int descriptionResId, String[] permissions, boolean minSdkToSkip) {
      return new PermissionItem(nameResId, descriptionResId, permissions, PermissionUtils.INSTANCE.arePermissionsGrantedPartial(this.context, minSdkToSkip, Arrays.copyOf(permissions, permissions.length)));
   }

   public final PermissionItem createStoragePermissionItem() {
      String[] permissionsArray;
      // API 34 and up asks for the three media permissions plus user-selected visual media, API 33
      // for the three media permissions, API 29 to 32 for read access only, and older versions for
      // read and write.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
         permissionsArray = new String[]{"android.permission.READ_MEDIA_IMAGES", "android.permission.READ_MEDIA_VIDEO", "android.permission.READ_MEDIA_AUDIO", "android.permission.READ_MEDIA_VISUAL_USER_SELECTED"};
      } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
         permissionsArray = new String[]{"android.permission.READ_MEDIA_IMAGES", "android.permission.READ_MEDIA_VIDEO", "android.permission.READ_MEDIA_AUDIO"};
      } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
         permissionsArray = new String[]{"android.permission.READ_EXTERNAL_STORAGE"};
      } else {
         permissionsArray = new String[]{"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"};
      }

      // The flag is true only on API 34 and up, the only branch that includes the user-selected
      // permission.
      return this.createItem(R.string.permission_storage, R.string.permission_storage_desc, permissionsArray, Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE);
   }

   @NonNull2
   public final List<PermissionItem> getPermissionItems() {
      // Returns the state list itself, not a copy, so callers see later refreshes.
      return (List<PermissionItem>)this.permissionItems;
   }

   /**
    * Order is camera, storage, audio recording, giving three items below API 33 and four from API
    * 33, where notifications are appended last.
    */
   public final List<PermissionItem> createDefaultPermissionItems() {
      List<PermissionItem> builder = CollectionsKt.createListBuilder();
      PermissionItem cameraItem = this.createItem(R.string.permission_camera, R.string.permission_camera_desc, new String[]{"android.permission.CAMERA"}, false);
      PermissionItem storageItem = this.createStoragePermissionItem();
      PermissionItem audioItem = this.createItem(R.string.permission_audio_recording, R.string.permission_audio_recording_desc, new String[]{"android.permission.RECORD_AUDIO"}, false);
      builder.add(cameraItem);
      builder.add(storageItem);
      builder.add(audioItem);
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
         builder.add(this.createItem(R.string.permission_post_notifications, R.string.permission_post_notifications_desc, new String[]{"android.permission.POST_NOTIFICATIONS"}, false));
      }

      return CollectionsKt.build(builder);
   }

   public final void refreshPermissionStatus() {
      int index = 0;

      // The size is read once; the loop only calls set, so the count cannot change during it.
      for(int count = this.permissionItems.size(); index < count; ++index) {
         PermissionItem item = this.permissionItems.get(index);
         PermissionUtils utils = PermissionUtils.INSTANCE;
         Context ctx = this.context;
         String[] permissions = item.getPermissions();
         // Every item is rechecked with the flag passed as true, whatever was passed when it was
         // created.
         boolean granted = utils.arePermissionsGrantedPartial(ctx, true, Arrays.copyOf(permissions, permissions.length));
         // Writing only on a change avoids state writes, and the recompositions they would
         // trigger, when nothing changed.
         if (item.isGranted() != granted) {
            // Name, description and permissions are kept from item and only the granted flag is
            // replaced.
            this.permissionItems.set(index, item.copy(item.getName(), item.getDescription(), item.getPermissions(), granted));
         }
      }

   }

   @Composable
   public final void autoRefreshPermissionStatusOnResume(@Nullable Composer composer, int changed) {
      Composer restartComposer = composer.startRestartGroup(1439847540);
      int dirty = changed;
      // When the caller has not already reported whether this manager changed, it is compared with
      // the previous instance and the result is stored in dirty.
      if ((changed & 6) == 0) {
         dirty = changed | (restartComposer.changedInstance(this) ? 4 : 2);
      }

      // When nothing changed, the body is skipped and the effect already registered stays in
      // place.
      if (restartComposer.shouldExecute((dirty & 3) != 2, dirty & 1)) {
         if (ComposerKt.isTraceInProgress()) {
            ComposerKt.traceEventStart(1439847540, dirty, -1, "com.ralbenex.account.permission.PermissionManager.autoRefreshPermissionStatusOnResume (PermissionManager.kt:122)");
         }

         // The observer is attached to whichever lifecycle owner the composition currently
         // provides.
         LifecycleOwner lifecycleOwner = restartComposer.consume(LocalLifecycleOwnerKt.getLocalLifecycleOwner());
         boolean invalid = restartComposer.changedInstance(this) | restartComposer.changedInstance(lifecycleOwner);
         Object remembered = restartComposer.rememberedValue();
         // The effect lambda is rebuilt only when the manager or the lifecycle owner changed, or
         // when nothing has been remembered yet.
         if (invalid || remembered == Composer.Companion.getEmpty()) {
            remembered = (Function1<DisposableEffectScope, DisposableEffectResult>) effectScope -> registerResumeObserver(lifecycleOwner, this, effectScope);
            restartComposer.updateRememberedValue(remembered);
         }

         // The effect is keyed on this manager, so a new manager disposes the old observer and
         // registers a fresh one.
         EffectsKt.DisposableEffect(this, (Function1)remembered, restartComposer, dirty & 14);
         if (ComposerKt.isTraceInProgress()) {
            ComposerKt.traceEventEnd();
         }
      } else {
         restartComposer.skipToGroupEnd();
      }

      ScopeUpdateScope restartScope = restartComposer.endRestartGroup();
      if (restartScope != null) {
         // On recomposition the method is run again through recomposeAutoRefresh with the same
         // manager and the original flags.
         restartScope.updateScope((nextComposer, force) -> recomposeAutoRefresh(this, changed, nextComposer, force));
      }

   }

   /**
    * Adds an observer to the owner's lifecycle and returns the handle that removes that same
    * observer, so each registration is undone once.
    */
   public static DisposableEffectResult registerResumeObserver(LifecycleOwner lifecycleOwner, PermissionManager manager, DisposableEffectScope scope) {
      LifecycleEventObserver observer = (source, event) -> onLifecycleEvent(manager, source, event);
      lifecycleOwner.getLifecycle().addObserver(observer);
      // Removes the observer when the effect leaves the composition.
      return new DisposableEffectResult() {
         @Override
         public void dispose() {
            lifecycleOwner.getLifecycle().removeObserver(observer);
         }
      };
   }

   /**
    * Only ON_RESUME triggers a refresh; every other lifecycle event is ignored.
    */
   public static void onLifecycleEvent(PermissionManager manager, LifecycleOwner source, Lifecycle.Event event) {
      if (event == Lifecycle.Event.ON_RESUME) {
         manager.refreshPermissionStatus();
      }

   }

   /**
    * Sets the low bit of the changed flags before calling again, and returns Unit so the method
    * fits the restart callback.
    */
   public static Unit recomposeAutoRefresh(PermissionManager manager, int changed, Composer composer, int force) {
      manager.autoRefreshPermissionStatusOnResume(composer, RecomposeScopeImplKt.updateChangedFlags(changed | 1));
      return Unit.INSTANCE;
   }
}
