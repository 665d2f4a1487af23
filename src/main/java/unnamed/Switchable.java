/*
 * Anything that can be turned active or inactive through one boolean setter.
 */
package unnamed;

public interface Switchable {
    void setActive(boolean z);
}
