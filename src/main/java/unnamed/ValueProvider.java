/*
 * Looks up doubles by string key, either as a number or as a ratio.
 */
package unnamed;

public interface ValueProvider {

  double getNumber(String key);

  double getRatio(String key);

}
