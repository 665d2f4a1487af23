// Stand-in for fragmentationx's SupportActivity (me.yokeyword.fragmentation): an AppCompatActivity holding a stack of
// SupportFragments on its support FragmentManager; back goes to the top fragment first, then pops or finishes.
package me.yokeyword.fragmentation;

import android.os.Bundle;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.IdRes;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import java.util.List;

import me.yokeyword.fragmentation.anim.FragmentAnimator;

public class SupportActivity extends AppCompatActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Added after the FragmentManager's own callback, so it runs before it; callbacks that subclasses add later run
        // first.
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                SupportFragment top = getTopFragment();
                if (top != null && top.onBackPressedSupport()) {
                    return;
                }
                onBackPressedSupport();
            }
        });
    }

    /** Pops the fragment stack while it holds more than the root, else finishes. */
    public void onBackPressedSupport() {
        if (getSupportFragmentManager().getBackStackEntryCount() > 1) {
            pop();
        } else {
            ActivityCompat.finishAfterTransition(this);
        }
    }

    public void loadRootFragment(@IdRes int containerId, SupportFragment toFragment) {
        loadRootFragment(containerId, toFragment, true, false);
    }

    /** Shows toFragment as the content of containerId, animated with its own animator when allowAnimation is set. */
    public void loadRootFragment(@IdRes int containerId, SupportFragment toFragment, boolean addToBackStack,
                                 boolean allowAnimation) {
        String tag = toFragment.getClass().getName();
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (allowAnimation) {
            FragmentAnimator anim = toFragment.onCreateFragmentAnimator();
            transaction.setCustomAnimations(anim.getEnter(), anim.getExit(), anim.getPopEnter(), anim.getPopExit());
        }
        transaction.replace(containerId, toFragment, tag);
        if (addToBackStack) {
            transaction.addToBackStack(tag);
        }
        transaction.commitAllowingStateLoss();
    }

    /** Starts toFragment above the top fragment, in its container. */
    public void start(SupportFragment toFragment) {
        SupportFragment top = getTopFragment();
        if (top == null) {
            throw new IllegalStateException("No fragment to start " + toFragment.getClass().getSimpleName() + " from");
        }
        top.start(toFragment);
    }

    public void pop() {
        getSupportFragmentManager().popBackStack();
    }

    @Nullable
    public SupportFragment getTopFragment() {
        FragmentManager fm = getSupportFragmentManager();
        List<Fragment> fragments = fm.getFragments();
        for (int i = fragments.size() - 1; i >= 0; i--) {
            Fragment f = fragments.get(i);
            if (f instanceof SupportFragment && f.isAdded() && !f.isHidden()) {
                return (SupportFragment) f;
            }
        }
        return null;
    }
}
