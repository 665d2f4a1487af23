package unnamed;

import java.util.List;

/**
 * Factory for creating a list of items.
 *
 */
public interface ItemFactory {
  /**
   * The only method, so an implementation can be given as a lambda.
   */
  List<FilterParameterInfo> create();
}
