package unnamed;

import androidx.compose.ui.text.input.PasswordVisualTransformation;

public final class PasswordTransformHolder {
    @NeverNull
    public static final PasswordVisualTransformation passwordTransformation = new PasswordVisualTransformation('\u0000',1, null);

    @NeverNull
    public static final PasswordVisualTransformation getPasswordTransformation() {
        return passwordTransformation;
    }
}
