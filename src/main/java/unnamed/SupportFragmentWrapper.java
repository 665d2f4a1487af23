/*
 * Adapts a Fragmentation SupportFragment to HostContainer by routing each operation to the wrapped
 * fragment. Its child fragment manager serves as the manager, loadRootFragment puts content in a
 * container id, onBackPressedSupport handles release, and requireContext supplies the context.
 */
package unnamed;

import android.content.Context;

import androidx.compose.runtime.internal.StabilityInferred;
import androidx.fragment.app.FragmentManager;

import me.yokeyword.fragmentation.SupportFragment;

import org.jetbrains.annotations.NotNull;

@StabilityInferred(parameters = 0)
public final class SupportFragmentWrapper extends HostContainer<SupportFragment> {
    public static final int DEFAULT_MASK = 8;

    public SupportFragmentWrapper(@NotNull SupportFragment fragment) {
        super(fragment);
    }

    @NotNull
    @Override
    public FragmentManager getFragmentManager() {
        FragmentManager childFragmentManager = this.getValue().getChildFragmentManager();
        return childFragmentManager;
    }

    @Override
    public void setContent(int id, @NotNull FragmentSupport fragment) {
        this.getValue().loadRootFragment(id, fragment);
    }

    @Override
    public void release() {
        this.getValue().onBackPressedSupport();
    }

    @NotNull
    @Override
    public Context getContext() {
        // requireContext throws IllegalStateException when the fragment is not attached, so call
        // this only while it is attached.
        Context context = this.getValue().requireContext();
        return context;
    }
}
