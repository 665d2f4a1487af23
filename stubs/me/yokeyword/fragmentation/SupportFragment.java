// Stand-in for fragmentationx's SupportFragment (me.yokeyword.fragmentation): a Fragment that knows its
// SupportActivity, gets onLazyInitView once when first shown, and starts/pops fragments in its own container.
package me.yokeyword.fragmentation;

import android.content.Context;
import android.os.Bundle;

import androidx.annotation.IdRes;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import me.yokeyword.fragmentation.anim.FragmentAnimator;

public class SupportFragment extends Fragment {
    protected SupportActivity _mActivity;
    private boolean lazyInitDone;
    private Bundle savedState;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (!(context instanceof SupportActivity)) {
            throw new IllegalStateException(context.getClass().getSimpleName() + " must extend SupportActivity");
        }
        _mActivity = (SupportActivity) context;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        savedState = savedInstanceState;
    }

    @Override
    public void onResume() {
        super.onResume();
        dispatchLazyInit();
        if (!isHidden()) {
            onSupportVisible();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (isResumed()) {
            dispatchLazyInit();
            if (!hidden) {
                onSupportVisible();
            }
        }
    }

    private void dispatchLazyInit() {
        if (!lazyInitDone && !isHidden()) {
            lazyInitDone = true;
            onLazyInitView(savedState);
        }
    }

    /** Called once, the first time the fragment is resumed while shown. */
    public void onLazyInitView(@Nullable Bundle savedInstanceState) {
    }

    /** Called each time the fragment comes into view: resumed while shown, or shown again. */
    public void onSupportVisible() {
    }

    /** Returns true when the fragment consumed the back press. */
    public boolean onBackPressedSupport() {
        return false;
    }

    /** The animations used when this fragment is started and popped. */
    public FragmentAnimator onCreateFragmentAnimator() {
        return new FragmentAnimator();
    }

    /** Shows toFragment in this fragment's container above it, on the back stack. */
    public void start(SupportFragment toFragment) {
        FragmentAnimator anim = toFragment.onCreateFragmentAnimator();
        String tag = toFragment.getClass().getName();
        getParentFragmentManager().beginTransaction()
                .setCustomAnimations(anim.getEnter(), anim.getExit(), anim.getPopEnter(), anim.getPopExit())
                .add(getId(), toFragment, tag)
                .hide(this)
                .addToBackStack(tag)
                .commitAllowingStateLoss();
    }

    public void pop() {
        getParentFragmentManager().popBackStack();
    }

    public void loadRootFragment(@IdRes int containerId, SupportFragment toFragment) {
        getChildFragmentManager().beginTransaction()
                .replace(containerId, toFragment, toFragment.getClass().getName())
                .commitAllowingStateLoss();
    }
}
