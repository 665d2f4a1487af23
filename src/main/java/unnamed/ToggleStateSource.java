package unnamed;

import androidx.lifecycle.MutableLiveData;

/**
 * Exposes two mutable Boolean live-data holders, one for enabled and one for visible.
 */
public interface ToggleStateSource {
    @NonNull2
    MutableLiveData<Boolean> getEnabledState();

    @NonNull2
    MutableLiveData<Boolean> getVisibleState();
}
