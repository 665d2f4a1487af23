package unnamed;

import androidx.compose.runtime.internal.StabilityInferred;

import com.ralbenex.commont.dialog.LoadDialog;

@StabilityInferred(parameters = 0)
public final class DialogHolder2 implements StackHeadCallback {
    public static final int stable = 8;
    @Nullable3
    public LoadDialog dialog;

    @Override
    @Nullable3
    public LoadDialog getDialog() {
        return this.dialog;
    }

    public void setDialog(@Nullable3 LoadDialog loadDialog) {
        this.dialog = loadDialog;
    }
}
