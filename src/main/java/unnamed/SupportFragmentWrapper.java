package unnamed;

import android.content.Context;

import androidx.compose.runtime.internal.StabilityInferred;
import androidx.fragment.app.FragmentManager;

import me.yokeyword.fragmentation.SupportFragment;

@StabilityInferred(parameters = 0)
public final class SupportFragmentWrapper extends HostContainer<SupportFragment> {
    public static final int DEFAULT_MASK = 8;

    public SupportFragmentWrapper(@gfc SupportFragment fragment) {
        super(fragment);
    }

    @gfc
    @Override
    public FragmentManager getFragmentManager() {
        // Uses the child manager, so content set through this wrapper is nested inside the wrapped
        // fragment.
        FragmentManager childFragmentManager = this.getValue().getChildFragmentManager();
        return childFragmentManager;
    }

    @Override
    public void setContent(int id, @gfc FragmentSupport fragment) {
        this.getValue().loadRootFragment(id, fragment);
    }

    @Override
    public void release() {
        this.getValue().onBackPressedSupport();
    }

    @gfc
    @Override
    public Context getContext() {
        // requireContext throws when the fragment is not attached, so call this only while it is
        // attached.
        Context context = this.getValue().requireContext();
        return context;
    }
}
