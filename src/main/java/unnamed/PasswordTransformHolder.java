package unnamed;

import androidx.compose.ui.text.input.PasswordVisualTransformation;

public final class PasswordTransformHolder {
    @NeverNull
    public static final PasswordVisualTransformation passwordTransformation = new PasswordVisualTransformation('\u2022');

    @NeverNull
    public static final PasswordVisualTransformation getPasswordTransformation() {
        return passwordTransformation;
    }
}
