/*
 * Holds small helpers that build two-step actions on ToggleState objects. Running the first step
 * does some work and returns a Function0 that finishes it later. deferredConsume and wrapDeferred
 * hand their first step to a SafeInstaller.
 */
package unnamed;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

public final class CombinatorsKt {
  /**
   * Calls the consumer with the value and returns Unit, so the call fits where a Unit-returning
   * function is expected.
   */
  public static Unit invokeConsumer(final Function1 function1, final Object it) {
    function1.invoke(it);
    return Unit.INSTANCE;
  }

  /**
   * Only the call to isExpanded matters here; its result is discarded.
   */
  public static Unit invokeSource(final ToggleState updateController) {
    updateController.isExpanded();
    return Unit.INSTANCE;
  }

  /**
   * The source is read right away, when andThenConsume runs, and not when the returned action
   * runs. Calling the returned action twice passes the same captured value to the consumer twice.
   */
  public static <T> Function0<Unit> andThenConsume(Function0<? extends T> source, final Function1<? super T, Unit> consumer) {
    final T value = source.invoke();
    return new Function0<Unit>() {
      @Override
      public Unit invoke() {
        consumer.invoke(value);
        return Unit.INSTANCE;
      }
    };
  }

  /**
   * Invoking the result reads the source at once and hands back an action that passes the
   * value to the consumer.
   */
  public static final <T> ToggleState deferredConsume(final Function0<? extends T> source, final Function1<? super T, Unit> consumer) {
    return new SafeInstaller(new Function0<Function0<Unit>>() {
      @Override
      public Function0<Unit> invoke() {
        return andThenConsume(source, consumer);
      }
    });
  }

  /**
   * isDismissible runs before the function is returned. It therefore always happens before any
   * later call of function0.
   */
  public static Function0 invokeThen(final ToggleState updateController, final Function0 function0) {
    updateController.isDismissible();
    return function0;
  }

  /**
   * Invoking the result calls isDismissible() and hands back an action that calls
   * isExpanded().
   */
  public static final ToggleState wrapDeferred(final ToggleState updateController) {
    // release is built once per wrapDeferred call. Every run of the outer function returns this
    // same instance.
    final Function0<Unit> release = new Function0<Unit>() {
      @Override
      public Unit invoke() {
        return invokeSource(updateController);
      }
    };
    return new SafeInstaller(new Function0<Function0<Unit>>() {
      @Override
      public Function0<Unit> invoke() {
        return invokeThen(updateController, release);
      }
    });
  }
}
