package unnamed;

import org.jetbrains.annotations.NotNull;

/**
 * Single-method interface, so a lambda or method reference can implement it.
 */
public interface RunnableProvider {
  /**
   * Provides an {@link Runnable}.
   * @return provides an {@link Runnable}
   */
  @NotNull
  Runnable getRunnable();
}
