/*
 * Throws an IllegalStateException whose message joins the three arguments in order.
 */
package unnamed;

public final class ExceptionHelper2 {
  
  public static void throwIllegalState(String message, Object message2, Object argument) {
    throw new IllegalStateException(new StringBuilder(message).append(message2).append(argument).toString());
  }
}
