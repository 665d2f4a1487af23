/*
 * Callback contract for page attach, detach and reset events and for scroll state, scroll progress
 * and selection changes.
 */
package unnamed;

public interface PageChangeListener {
    void onPageDetached();

    void onPageAttached();

    void onPageReset();

    void onPageScrollStateChanged(int i);

    void onPageScrolled(int i, float f, int i2);

    void onPageSelected(int i);
}
