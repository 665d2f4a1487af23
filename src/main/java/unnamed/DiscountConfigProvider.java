/*
 * Subtype of ConfigKeyProvider that declares no members of its own.
 */
package unnamed;

public interface DiscountConfigProvider extends ConfigKeyProvider {
}
