/*
 * Contract for any object that supplies a nullable title string.
 */
package unnamed;

public interface NamedItem {
	@Nullable
	String getTitle();
}
