/*
 * Shows a small, undimmed, toast-like dialog with a success or fail icon and a text resource, then
 * dismisses itself after a delay. Each show* helper goes through showToast, which fills the
 * binding and calls show. show posts one shared hide Runnable on the root view. The cancel and
 * dismiss listeners set in initView remove that Runnable, so it does not fire later against a
 * dialog that is already closed.
 */
package com.ralbenex.album.manager;

import android.content.Context;
import android.content.DialogInterface;

import androidx.annotation.StringRes;
import androidx.compose.runtime.internal.StabilityInferred;

import com.ralbenex.album.R;
import com.ralbenex.album.databinding.DialogActionToastBinding;
import com.ralbenex.commont.base.dialog.BaseDialog;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.functions.Function0;

import unnamed.NonNull2;

@StabilityInferred(parameters = 0)
public final class ActionDialog extends BaseDialog<DialogActionToastBinding> {
    public static final int stableFlags = 8;
    /**
     * Created on first access and then reused, so the Runnable posted in show is the same object
     * that removeCallbacks later looks for. A new Runnable on each call would leave the earlier
     * one queued.
     */
    @NonNull2
    public final Lazy hideTask;

    public static void onHideTask(ActionDialog actionDialog) {
        actionDialog.dismiss();
    }

    public static void onDialogCancel(ActionDialog actionDialog, DialogInterface dialogInterface) {
        // Drops the pending auto-hide when the dialog is cancelled, so its dismiss call does not
        // run after the dialog is gone.
        actionDialog.getBinding().getRoot().removeCallbacks(actionDialog.getHideTask());
    }

    public static void onDialogDismiss(ActionDialog actionDialog, DialogInterface dialogInterface) {
        // Does the same removal on dismiss, which covers both the timer's own dismiss and a
        // dismiss from anywhere else.
        actionDialog.getBinding().getRoot().removeCallbacks(actionDialog.getHideTask());
    }

    public ActionDialog(@NonNull2 Context context) {
        super(context);
        this.hideTask = LazyKt.lazy(new Function0() {
            @Override // kotlin.jvm.functions.Function0
            public final Object invoke() {
                return ActionDialog.createHideTask(ActionDialog.this);
            }
        });
    }

    public static Runnable createHideTask(ActionDialog actionDialog) {
        return new Runnable() {
            @Override // java.lang.Runnable
            public final void run() {
                ActionDialog.onHideTask(actionDialog);
            }
        };
    }

    public final Runnable getHideTask() {
        return (Runnable) this.hideTask.getValue();
    }

    @Override // com.ralbenex.commont.base.dialog.BaseDialog
    public int getLayoutId() {
        return R.layout.dialog_action_toast;
    }

    @Override // com.ralbenex.commont.base.dialog.BaseDialog
    @NonNull2
    public Float getDimAmount() {
        return Float.valueOf(0.0f);
    }

    @Override // com.ralbenex.commont.base.dialog.BaseDialog
    public void initView() {
        setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override // android.content.DialogInterface.OnCancelListener
            public final void onCancel(DialogInterface dialogInterface) {
                ActionDialog.onDialogCancel(ActionDialog.this, dialogInterface);
            }
        });
        setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override // android.content.DialogInterface.OnDismissListener
            public final void onDismiss(DialogInterface dialogInterface) {
                ActionDialog.onDialogDismiss(ActionDialog.this, dialogInterface);
            }
        });
    }

    /**
     * The icon comes from isSuccess and the text from hintId, chosen independently, so a caller
     * can pair a success icon with any message. show then restarts the auto-hide timer.
     */
    public final void showToast(boolean isSuccess, @StringRes int hintId) {
        if (isSuccess) {
            getBinding().img.setImageResource(R.drawable.icon_album_action_success);
        } else {
            getBinding().img.setImageResource(R.drawable.icon_album_action_fail);
        }
        getBinding().tip.setText(hintId);
        show();
    }

    public final void showDeleteResult(boolean isSuccess) {
        // For example, showDeleteResult(false) shows the fail icon with album_delete_fail, and
        // showDeleteResult(true) shows the success icon with album_delete_success.
        showToast(isSuccess, isSuccess ? R.string.album_delete_success : R.string.album_delete_fail);
    }

    public final void showAddedToast() {
        showToast(true, R.string.album_added_successfully);
    }

    public final void showLockToast() {
        showToast(true, R.string.album_lock_success);
    }

    public final void showUnlockToast() {
        showToast(true, R.string.album_unlock_success);
    }

    @Override // com.ralbenex.commont.base.dialog.BaseDialog, android.app.Dialog
    public void show() {
        super.show();
        // Auto-hide the toast dialog after two seconds.
        getBinding().getRoot().removeCallbacks(getHideTask());
        // Because any pending hide task was just removed, calling show again while the dialog is
        // visible restarts the 2000 ms countdown instead of stacking a second dismissal.
        getBinding().getRoot().postDelayed(getHideTask(), 2000L);
    }
}
