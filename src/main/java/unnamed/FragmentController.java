/*
 * Wraps a FragmentActivity that implements FragmentActivityDelegate and forwards navigation
 * requests (start, push, replace, pop, root loading, show/hide) to a TransactionDelegate2. Each
 * request passes the activity's support FragmentManager and, for most calls, the current top
 * fragment. The activity's lifecycle calls go to an ActivityDelegate created in the constructor.
 * onCreate assigns transactionDelegate and animator, so navigation methods that read the field
 * directly need onCreate, or getTransactionDelegate, to have run first. Back presses are queued on
 * the delegate's action queue, so they run in order with pending transactions.
 */
package unnamed;

import android.os.Bundle;
import android.view.MotionEvent;

import androidx.annotation.DrawableRes;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import me.yokeyword.fragmentation.anim.DefaultVerticalAnimator;
import me.yokeyword.fragmentation.anim.FragmentAnimator;

public class FragmentController {

    public FragmentActivityDelegate supportActivity;

    public FragmentActivity activity; //实际对象

    public boolean isLocked = false;

    public boolean isBackEnabled = true;


    public FragmentAnimator animator;

    public int backgroundRes = 0;

    public ActivityDelegate activityDelegate;

    public TransactionDelegate2 transactionDelegate;

    public FragmentController (FragmentActivityDelegate fragmentController) {
        // A non-FragmentActivity argument is reported through ErrorLogger.fail, and then throw
        // null raises a NullPointerException.
        if (!(fragmentController instanceof FragmentActivity)) {
            ErrorLogger.fail("Must extends FragmentActivity/AppCompatActivity");
            throw null;
        }
        this.supportActivity = fragmentController;
        this.activity = (FragmentActivity) fragmentController;
        this.activityDelegate = new ActivityDelegate(activity);
    }


    public void setBackgroundRes(@DrawableRes int resId) {
        backgroundRes = resId;
    }


    public void setAnimator(FragmentAnimator mFragmentAnimator) {
        this.animator = mFragmentAnimator;
        // Only fragments held directly by the activity's manager are visited, and only those whose
        // delegate has useActivityAnimator set. Each gets the result of copy(), and its animator
        // helper is notified only if one already exists.
        for (Fragment child : getFragmentManager().getFragments()) {
            if (child instanceof FragmentSupport) {
                FragmentDelegate fragmentDelegate = ((FragmentSupport) child).getSupportDelegate();
                if (fragmentDelegate.useActivityAnimator) {
                    fragmentDelegate.fragmentAnimator = mFragmentAnimator.copy();
                    FragmentAnimatorHelper animatorHelper = fragmentDelegate.animatorHelper;
                    if (animatorHelper != null) {
                        animatorHelper.notifyChanged(fragmentDelegate.fragmentAnimator);
                    }
                }
            }
        }
    }


    public void release() {
        activityDelegate.release();
    }

    public void startFragment(FragmentSupport to) {
        startFragmentWithSibling(to, null);
    }


    public void startFragmentWithSibling(FragmentSupport to, FragmentSupport siblingTo) {
        transactionDelegate.startWithSibling(getFragmentManager(), to, siblingTo);
    }


    public void pushFragment(FragmentSupport to) {
        pushFragmentWithOptions(to, 0);
    }


    public void pushFragmentWithOptions(FragmentSupport to, int launchMode) {
        // The last argument selects the transaction kind: 0 here, 1 for the animated push, and 10
        // or 11 for show/hide.
        transactionDelegate.dispatchStartTransaction(getFragmentManager(), getTopFragment(), to, 0, launchMode, 0);
    }


    public void pushFragmentWithAnimation(FragmentSupport to, int popAnim) {
        // popAnim fills the fourth slot, where the plain push passes 0.
        transactionDelegate.dispatchStartTransaction(getFragmentManager(), getTopFragment(), to, popAnim, 0, 1);
    }


    public void replaceFragment(FragmentSupport to) {
        transactionDelegate.replace(getFragmentManager(), getTopFragment(), to);
    }


    public void startWithPopTo(FragmentSupport to, Class<?> target, boolean includeTargetFragment) {
        transactionDelegate.startWithPop(getFragmentManager(), getTopFragment(), to, target.getName(), includeTargetFragment);
    }


    public void loadMultipleRootFragments(int containerId, int showPosition, FragmentSupport... tos) {
        transactionDelegate.loadMultipleRoot(getFragmentManager(), containerId, showPosition, tos);
    }


    public void loadRootFragment(int containerId, FragmentSupport toFragment) {
        loadRootFragmentWithOptions(containerId, toFragment, true, false);
    }


    public void loadRootFragmentWithOptions(int containerId, FragmentSupport toFragment, boolean addToBack, boolean allowAnim) {
        transactionDelegate.loadRoot(getFragmentManager(), containerId, toFragment, addToBack, allowAnim);
    }


    public void showHideFragment(FragmentSupport fragment, boolean allowAnim) {
        // The given fragment takes the destination slot, and allowAnim chooses 10 or 11 as the
        // transaction kind.
        transactionDelegate.dispatchStartTransaction(getFragmentManager(), getTopFragment(), fragment, 0, 0, allowAnim ? 10 : 11);
    }


    public void popTo(Class<?> target, boolean includeTargetFragment) {
        popToWithRunnable(target, includeTargetFragment, null);
    }


    public void popToWithRunnable(Class<?> target, boolean includeTargetFragment, Runnable afterPopTransactionRunnable) {
        // Integer.MAX_VALUE is passed as extraTransaction when the caller gives no depth.
        popToWithDepth(target, includeTargetFragment, afterPopTransactionRunnable, Integer.MAX_VALUE);
    }


    public void popToWithDepth(Class<?> target, boolean includeTargetFragment, Runnable afterPopTransactionRunnable, int extraTransaction) {
        transactionDelegate.popTo(target.getName(), includeTargetFragment, afterPopTransactionRunnable, getFragmentManager(), extraTransaction);
    }


    public void popFragment() {
        transactionDelegate.pop(getFragmentManager());
    }


    public void popOrFinish() {
        int count = getFragmentManager().getBackStackEntryCount();
        // With one entry or none left, popping would empty the stack, so the activity is finished
        // instead, using its exit transition where the platform supports it.
        if (count > 1) {
            popFragment();
        } else {
            ActivityCompat.finishAfterTransition(activity);
        }
    }


    public int getBackgroundRes() {
        return backgroundRes;
    }


    public FragmentAnimator getAnimatorCopy() {
        // Requires animator to have been set by onCreate or setAnimator.
        return this.animator.copy();
    }


    public FragmentAnimator createDefaultAnimator() {
        return new DefaultVerticalAnimator();
    }

    public void setTag(String tag) {
        this.activityDelegate.setTag(tag);
    }


    public void enqueueAction(Runnable runnable) {
        this.transactionDelegate.enqueueAction(runnable);
    }


    public boolean shouldInterceptTouch(MotionEvent ev) {
        // The event is not examined: every touch is intercepted whenever back handling is
        // disabled.
        return !this.isBackEnabled;
    }

    public void onPostCreate(@Nullable Bundle savedInstanceState) {
        this.activityDelegate.onPostCreate(ConfigHolder.getInstance().getMode());
    }

    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Storing the lazily created delegate in the field lets the methods that read
        // transactionDelegate directly, including the static accessor, see it.
        transactionDelegate = getTransactionDelegate();
        animator = this.supportActivity.getFragmentAnimator();
        this.activityDelegate.onCreate(ConfigHolder.getInstance().getMode());
    }

    public void onResume() {
        this.activityDelegate.onResume();
    }

    public void handleBack() {
        // The task runs when the queue reaches it, not immediately. Inside it, back handling is
        // re-enabled first, so a back press always restores isBackEnabled.
        transactionDelegate.actionQueue.enqueue(new CallbackTask(3, getFragmentManager()) {
            @Override
            public void run() {
                if (!isBackEnabled) {
                    isBackEnabled = true;
                }
                // Lets the active fragment consume the back press first, otherwise falls back to the activity.
                FragmentSupport topFragment = FragmentUtils.getActiveFragment(fragmentManagerOf(FragmentController.this));
                // A true result means the active fragment consumed the press, so the activity is
                // not told.
                if (transactionDelegateOf(FragmentController.this).dispatchBackPressed(topFragment)) {
                    return;
                }
                supportActivityOf(FragmentController.this).onBackPressedSupport();
            }
        });
    }



    public final FragmentManager getFragmentManager() {
        return activity.getSupportFragmentManager();
    }

    public final FragmentSupport getTopFragment() {
        return FragmentUtils.getTopFragment(getFragmentManager());
    };

    public TransactionDelegate2 getTransactionDelegate() {
        if (transactionDelegate == null) {
            // Created only once; later calls return the same instance.
            transactionDelegate = new TransactionDelegate2(supportActivity);
        }
        return transactionDelegate;
    };

    public TransactionDelegate newTransactionBuilder() {
        // The builder captures the top fragment as it is at call time.
        return new TransactionDelegate.Impl<>((FragmentActivity) supportActivity, getTopFragment(), getTransactionDelegate(), true);
    }

    /**
     * These static accessors let the anonymous back-press task reach the controller's manager,
     * delegate and activity.
     */
    public static FragmentManager fragmentManagerOf(FragmentController sub) {
        return sub.getFragmentManager();
    }


    public static TransactionDelegate2 transactionDelegateOf(FragmentController sub) {
        return sub.transactionDelegate;
    }

    public static FragmentActivityDelegate supportActivityOf(FragmentController sub) {
        return sub.supportActivity;
    }
}
