/*
 * Adapts four Kotlin lambdas to Animator.AnimatorListener. Each event calls its own lambda with
 * the animator and discards the Unit it returns.
 */
package unnamed;

import android.animation.Animator;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class LambdaAnimatorListener implements Animator.AnimatorListener {
  public final Function1<Animator, Unit> onRepeat;

  public final Function1<Animator, Unit> onEnd;

  public final Function1<Animator, Unit> onCancel;

  public final Function1<Animator, Unit> onStart;

  /**
   * Parameters run repeat, end, cancel, start rather than in interface order, so callers must
   * match these positions. None may be null, because each one is invoked without a check.
   */
  public LambdaAnimatorListener(Function1<? super Animator, Unit> onRepeat, Function1<? super Animator, Unit> onEnd, Function1<? super Animator, Unit> onCancel, Function1<? super Animator, Unit> onStart) {
    this.onRepeat = (Function1<Animator, Unit>) onRepeat;
    this.onEnd = (Function1<Animator, Unit>) onEnd;
    this.onCancel = (Function1<Animator, Unit>) onCancel;
    this.onStart = (Function1<Animator, Unit>) onStart;
  }

  @Override
  public void onAnimationCancel(Animator animator) {
    onCancel.invoke(animator);
  }

  @Override
  public void onAnimationEnd(Animator animator) {
    onEnd.invoke(animator);
  }

  @Override
  public void onAnimationRepeat(Animator animator) {
    onRepeat.invoke(animator);
  }

  @Override
  public void onAnimationStart(Animator animator) {
    onStart.invoke(animator);
  }
}
