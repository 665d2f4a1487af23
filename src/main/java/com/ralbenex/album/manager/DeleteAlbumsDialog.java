/*
 * Asks the user to confirm a delete in a bottom sheet. Its message is built from the
 * album_delete_albums_tip resource and the tipText given at construction. The delete button runs
 * the onConfirm callback and then dismisses, while the cancel button only dismisses. Both handlers
 * return without acting when BaseActivity.Companion.isFastClick() reports true, which filters out
 * repeated taps.
 */
package com.ralbenex.album.manager;

import android.content.Context;
import android.view.View;

import androidx.compose.runtime.internal.StabilityInferred;

import com.ralbenex.album.R;
import com.ralbenex.album.databinding.DialogDeleteAlbumsBinding;
import com.ralbenex.commont.base.activity.BaseActivity;
import com.ralbenex.commont.dialog.base.BaseBottomSheetDialog;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import unnamed.NonNull2;
import unnamed.StringResolver2;

@StabilityInferred(parameters = 0)
public final class DeleteAlbumsDialog extends BaseBottomSheetDialog<DialogDeleteAlbumsBinding> {
    public static final int stableFlags = 8;
    @NonNull2
    public final Function0<Unit> onConfirm;
    @NonNull2
    public final String tipText;

    public static void onConfirmClick(DeleteAlbumsDialog deleteAlbumsDialog, View view) {
        if (BaseActivity.Companion.isFastClick()) {
            return;
        }
        // onConfirm runs before dismiss, so the callback executes while the sheet is still shown.
        // If the callback throws, dismiss is not reached and the sheet stays open.
        deleteAlbumsDialog.onConfirm.invoke();
        deleteAlbumsDialog.dismiss();
    }

    public static void onCancelClick(DeleteAlbumsDialog deleteAlbumsDialog, View view) {
        if (BaseActivity.Companion.isFastClick()) {
            return;
        }
        deleteAlbumsDialog.dismiss();
    }

    public DeleteAlbumsDialog(@NonNull2 Context context,
                              @NonNull2 String tipText, @NonNull2 Function0<Unit> onConfirm) {
        super(context);
        this.tipText = tipText;
        this.onConfirm = onConfirm;
    }

    @Override // com.ralbenex.commont.dialog.base.BaseBottomSheetDialog
    public int getLayoutId() {
        return R.layout.dialog_delete_albums;
    }

    @Override // com.ralbenex.commont.dialog.base.BaseBottomSheetDialog
    public void initViews() {
        // tipText is final and only read here, so showing a different message needs a new dialog
        // instance.
        getBinding().contentText.setText(StringResolver2.getString(R.string.album_delete_albums_tip, this.tipText));
        getBinding().deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override // android.view.View.OnClickListener
            public final void onClick(View view) {
                DeleteAlbumsDialog.onConfirmClick(DeleteAlbumsDialog.this, view);
            }
        });
        getBinding().cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override // android.view.View.OnClickListener
            public final void onClick(View view) {
                DeleteAlbumsDialog.onCancelClick(DeleteAlbumsDialog.this, view);
            }
        });
    }
}
