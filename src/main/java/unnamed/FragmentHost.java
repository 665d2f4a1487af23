/*
 * Adapts a fragment-capable activity to HostContainer, routing the fragment manager, content
 * loading, release and context through the wrapped activity.
 */
package unnamed;

import android.content.Context;

import androidx.compose.runtime.internal.StabilityInferred;
import androidx.fragment.app.FragmentManager;

import me.yokeyword.fragmentation.SupportActivity;

import org.jetbrains.annotations.NotNull;

@StabilityInferred(parameters = 0)
public final class FragmentHost extends HostContainer<SupportActivity> {
    public static final int STABLE = 8;

    public FragmentHost(@NotNull SupportActivity value) {
        super(value);
        value.getClass();
    }

    @Override
    @NotNull
    public FragmentManager getFragmentManager() {
        FragmentManager value = getValue().getSupportFragmentManager();
        value.getClass();
        return value;
    }

    @Override
    public void setContent(int resId, @NotNull FragmentSupport fragment) {
        fragment.getClass();
        // Loads the fragment as the root in the container with the given id.
        getValue().loadRootFragment(resId, fragment);
    }

    @Override
    public void release() {
        // Release is routed through the activity's back-press handling rather than through any
        // explicit teardown.
        getValue().onBackPressedSupport();
    }

    @Override
    @NotNull
    public Context getContext() {
        return getValue();
    }
}
