/*
 * Base for dialog wrappers: subclasses supply initView and override the click hooks they need.
 * Every hook does nothing by default except close, which dismisses the dialog. show, toggle and
 * dismiss act directly on the held Dialog, which setDialog can replace.
 */
package unnamed;

import android.app.Dialog;
import android.util.Log;
import android.view.View;

import androidx.compose.runtime.internal.StabilityInferred;

@StabilityInferred(parameters = 0)
public abstract class DialogHolder {
   public static final int $stable = 8;
   @NonNull2
   public Dialog dialog;

   public DialogHolder(@NonNull2 Dialog dialog) {
      this.dialog = dialog;
   }

   public void onPositiveClick(@NonNull2 View it) {
   }

   public void onNegativeClick(@NonNull2 View it) {
   }

   /**
    * Dismisses first, then writes an error-level log line.
    */
   public void onCloseClick(@NonNull2 View it) {
      this.dialogDismiss();
      Log.e("test_", "====close");
   }

   public void onNeutralClick(@NonNull2 View it) {
   }

   public void dialogDismiss() {
      this.dialog.dismiss();
   }

   @NonNull2
   public final Dialog getDialog() {
      return this.dialog;
   }

   public final void setDialog(@NonNull2 Dialog dialog) {
      this.dialog = dialog;
   }

   public void showDialog() {
      this.dialog.show();
   }

   public void toggleDialog() {
      // Shows a hidden dialog and dismisses a visible one, going by isShowing at the time of the
      // call.
      if (this.dialog.isShowing()) {
         this.dialog.dismiss();
      } else {
         this.dialog.show();
      }

   }

   public abstract void initView();
}
