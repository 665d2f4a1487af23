/*
 * Shares one PasswordVisualTransformation, created at class initialization, that shows each
 * character as a bullet; the getter always returns this same instance.
 */
package unnamed;

import androidx.compose.ui.text.input.PasswordVisualTransformation;
import org.jetbrains.annotations.NotNull;

public final class PasswordTransformHolder {
    @NotNull
    public static final PasswordVisualTransformation passwordTransformation = new PasswordVisualTransformation('\u2022');

    @NotNull
    public static final PasswordVisualTransformation getPasswordTransformation() {
        return passwordTransformation;
    }
}
