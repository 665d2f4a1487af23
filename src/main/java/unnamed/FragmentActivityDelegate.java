/*
 * Declares what an activity exposes to a fragment navigation layer: touch dispatch, back-press
 * handling, posting runnables, the transaction delegate, and the default and current fragment
 * animators.
 */
package unnamed;

import android.view.MotionEvent;

import me.yokeyword.fragmentation.anim.FragmentAnimator;

public interface FragmentActivityDelegate {
    FragmentAnimator getDefaultAnimator();

    boolean dispatchTouchEvent(MotionEvent ev);

    FragmentController getSupportDelegate();

    void setFragmentAnimator(FragmentAnimator fragmentAnimator);

    FragmentAnimator getFragmentAnimator();

    void onBackPressed();

    void handleBackPressed();

    void post(Runnable runnable);

    TransactionDelegate getTransactionDelegate();
}
