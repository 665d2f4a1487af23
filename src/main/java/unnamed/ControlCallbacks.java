/*
 * Declares callbacks for a control: back, reset, index change, text change and submit, and a
 * result carrying a BindPhoneRequest. DEFAULT exposes an empty holder singleton.
 */
package unnamed;

public interface ControlCallbacks {
    @NonNull2
    public static final DefaultsHolder DEFAULT = DefaultsHolder.INSTANCE;

    final class DefaultsHolder {
        public static final DefaultsHolder INSTANCE = new DefaultsHolder();
    }

    void onBack();

    void onIndexChanged(int i);

    void onReset();

    void onResult(@NonNull2 BindPhoneRequest bindPhoneRequest);

    void onTextChanged(@NonNull2 String str);

    void onTextSubmitted(@NonNull2 String str);
}
