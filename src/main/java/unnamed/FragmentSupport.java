/*
 * Contract for a fragment that takes part in a fragment stack. It returns results to the caller,
 * restores saved state, exposes transition animators, visibility and lazy-init hooks, and hands
 * out the support and transaction delegates that drive it.
 */
package unnamed;

import android.os.Bundle;

import androidx.annotation.Nullable;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import me.yokeyword.fragmentation.anim.FragmentAnimator;

public interface FragmentSupport {

    /**
     * Kept only in source, so this marker annotation leaves nothing to read by reflection at run
     * time.
     */
    @Retention(RetentionPolicy.SOURCE)
    @interface SourceRetention {
    }

    /**
     * @param resultCode   返回值结果
     * @param bundle       返回内容
     */
    public void setFragmentResult(int resultCode, Bundle bundle);

    public void restoreState(@Nullable Bundle savedInstanceState);


    public void restoreInstanceState(Bundle savedInstanceState);

    public void onNewBundle(Bundle args);

    public FragmentAnimator getFragmentAnimator();

    public void setFragmentAnimator(FragmentAnimator fragmentAnimator);

    public FragmentAnimator getDefaultFragmentAnimator();

    public boolean isFragmentVisible();

    public void onEnterAnimationEnd(@Nullable Bundle savedInstanceState);

    public void onSupportInvisible();

    public void onFragmentResultReceived(int requestCode, int resultCode, Bundle data);

    public void onLazyInitView();

    /**
     * REQUEST_NONE is 0 while REQUEST_CODE_NONE below is -1, so a value compared against one will
     * not match the other.
     */
    public static final int REQUEST_NONE = 0;

    public void post(Runnable runnable);

    FragmentDelegate getSupportDelegate();

    // 启动模式
    public static final int LAUNCH_STANDARD = 0;

    /**
     * The launch modes are the consecutive values 0, 1 and 2, not bit flags, so they are not meant
     * to be combined.
     */
    public static final int LAUNCH_SINGLE_TOP = 1;

    public static final int LAUNCH_SINGLE_TASK = 2;

    public boolean isSwipeBackEnabled();

    public static final int REQUEST_CODE_NONE = -1;

    public TransactionDelegate getTransactionDelegate();


}
