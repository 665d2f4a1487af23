/*
 * Reuses AddAlbumsDialog and passes its validation and confirm callbacks through unchanged. It
 * retitles the dialog as a rename and empties the input on every show.
 */
package com.ralbenex.album.manager.photoalbum.lock;

import android.content.Context;
import android.text.Editable;

import androidx.compose.runtime.internal.StabilityInferred;

import com.ralbenex.album.R;
import com.ralbenex.album.manager.AddAlbumsDialog;
import com.ralbenex.commont.base.dialog.BaseDialog;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import unnamed.NonNull2;

@StabilityInferred(parameters = 0)
public final class RenameDialog extends AddAlbumsDialog {
    public static final int stableFlags = BaseDialog.$stable;

    public RenameDialog(@NonNull2 Context context, @NonNull2 Function1<? super String, Boolean> isInvalidAlphabet, @NonNull2 Function1<? super String, Unit> onConfirm) {
        super(context, isInvalidAlphabet, onConfirm);
    }

    @Override // com.ralbenex.album.manager.AddAlbumsDialog, com.ralbenex.commont.base.dialog.BaseDialog, android.app.Dialog
    public void show() {
        // Clearing happens before super.show, so text typed during an earlier showing does not
        // appear again. getText may return null, hence the check.
        Editable text = getBinding().inputEdit.getText();
        if (text != null) {
            text.clear();
        }
        super.show();
    }

    @Override // com.ralbenex.album.manager.AddAlbumsDialog, com.ralbenex.commont.base.dialog.BaseDialog
    public void initView() {
        super.initView();
        // Runs after super.initView, so this title is applied last and replaces any title the
        // parent setup put in place.
        getBinding().titleText.setText(R.string.album_rename_album);
    }
}
