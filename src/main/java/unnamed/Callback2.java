/*
 * Callback that receives a Result2; being functional, it accepts a lambda.
 */
package unnamed;

@FunctionalInterface
public interface Callback2 {

  void accept(Result2 objectLiveData);

}
