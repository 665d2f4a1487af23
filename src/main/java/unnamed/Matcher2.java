/*
 * Single test deciding whether one ItemModel2 item matches.
 */
package unnamed;

public interface Matcher2 {

    boolean matches(@NonNull2 ItemModel2 item);
}
