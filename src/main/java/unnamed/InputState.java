/*
 * Mutable state for one text input: a fixed value object, the current text, an enabled flag and a
 * session token. The text starts empty and the input starts enabled. The token is read once from
 * LoadTheImageManager.INSTANCE.getBaseUrl() at construction and changes only through
 * setSessionToken.
 */
package unnamed;

import androidx.compose.runtime.internal.StabilityInferred;
import org.jetbrains.annotations.NotNull;

@StabilityInferred(parameters = 0)
public class InputState {
    @NotNull
    public final Object value;
    @NotNull
    public String sessionToken;
    @NotNull
    public String text;
    public boolean enabled;
    public static final int STABILITY_VERSION = 8;

    public InputState(@NotNull Object value) {
        this.value = value;
        text = "";
        enabled = true;
        // A one-time copy; later changes made through LoadTheImageManager do not reach this
        // instance.
        this.sessionToken = LoadTheImageManager.INSTANCE.getBaseUrl();
    }

    @NotNull
    public final Object getValue() {
        return this.value;
    }

    @NotNull
    public final String getSessionToken() {
        return this.sessionToken;
    }

    @NotNull
    public final String getText() {
        return this.text;
    }

    public final boolean isEnabled() {
        return this.enabled;
    }

    public final void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public final void setSessionToken(@NotNull String sessionToken) {
        this.sessionToken = sessionToken;
    }

    public final void setText(@NotNull String text) {
        this.text = text;
    }
}
