// Stand-in for fragmentationx's SupportFragment (me.yokeyword.fragmentation): a Fragment that knows its
// SupportActivity, gets onLazyInitView once when first shown, and starts/pops fragments in its own container;
// a fragment started for a result hands its result to the starter when it goes away.
package me.yokeyword.fragmentation;

import android.content.Context;
import android.os.Bundle;

import androidx.annotation.IdRes;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import java.util.List;

import me.yokeyword.fragmentation.anim.FragmentAnimator;

public class SupportFragment extends Fragment {
    protected SupportActivity _mActivity;
    private boolean lazyInitDone;
    private Bundle savedState;
    private SupportFragment resultTarget;
    private int resultRequestCode;
    private int resultCode;
    private Bundle resultData;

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

    /** Starts toFragment like start; when it goes away, this fragment gets onFragmentResult with requestCode. */
    public void startForResult(SupportFragment toFragment, int requestCode) {
        toFragment.resultTarget = this;
        toFragment.resultRequestCode = requestCode;
        toFragment.resultCode = 0;
        toFragment.resultData = null;
        start(toFragment);
    }

    /** The result handed to the starter of this fragment when it goes away (0 = cancelled until set). */
    public void setFragmentResult(int resultCode, Bundle bundle) {
        this.resultCode = resultCode;
        this.resultData = bundle;
    }

    /** The result of a fragment this one started with startForResult. */
    public void onFragmentResult(int requestCode, int resultCode, Bundle data) {
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        SupportFragment target = resultTarget;
        if (target != null) {
            resultTarget = null;
            target.onFragmentResult(resultRequestCode, resultCode, resultData);
        }
    }

    /** The SupportFragment added before this one in the same FragmentManager (the one below it), or null. */
    @Nullable
    public SupportFragment getPreFragment() {
        if (!isAdded()) return null;
        List<Fragment> fragments = getParentFragmentManager().getFragments();
        for (int i = fragments.indexOf(this) - 1; i >= 0; i--) {
            if (fragments.get(i) instanceof SupportFragment) return (SupportFragment) fragments.get(i);
        }
        return null;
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
