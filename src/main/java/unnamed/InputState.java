package unnamed;

import androidx.compose.runtime.internal.StabilityInferred;

@StabilityInferred(parameters = 0)
public class InputState {
    @NeverNull
    public final Object value;
    @NeverNull
    public String sessionToken;
    @NeverNull
    public String text;
    public boolean enabled;
    public static final int STABILITY_VERSION = 8;

    /**
     * text starts empty and enabled starts true. value is final; only text, sessionToken and
     * enabled change after construction.
     */
    public InputState(@NeverNull Object value) {
        this.value = value;
        text = "";
        enabled = true;
        // sessionToken starts as LoadTheImageManager.INSTANCE.getBaseUrl(), not as an empty
        // string.
        this.sessionToken = LoadTheImageManager.INSTANCE.getBaseUrl();
    }

    @NeverNull
    public final Object getValue() {
        return this.value;
    }

    @NeverNull
    public final String getSessionToken() {
        return this.sessionToken;
    }

    @NeverNull
    public final String getText() {
        return this.text;
    }

    public final boolean isEnabled() {
        return this.enabled;
    }

    public final void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public final void setSessionToken(@NeverNull String sessionToken) {
        this.sessionToken = sessionToken;
    }

    public final void setText(@NeverNull String text) {
        this.text = text;
    }
}
