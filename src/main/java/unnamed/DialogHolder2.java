/*
 * Mutable holder for one optional LoadDialog, read through the StackHeadCallback getter; the
 * setter just replaces it, and null means no dialog.
 */
package unnamed;

import androidx.compose.runtime.internal.StabilityInferred;

import com.ralbenex.commont.dialog.LoadDialog;

import org.jetbrains.annotations.Nullable;

@StabilityInferred(parameters = 0)
public final class DialogHolder2 implements StackHeadCallback {
    public static final int stable = 8;
    @Nullable
    public LoadDialog dialog;

    @Override
    @Nullable
    public LoadDialog getDialog() {
        return this.dialog;
    }

    public void setDialog(@Nullable LoadDialog loadDialog) {
        this.dialog = loadDialog;
    }
}
