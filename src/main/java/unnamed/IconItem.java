/*
 * Describes an item that has a normal drawable, a selected drawable and a text label.
 */
package unnamed;

import androidx.annotation.DrawableRes;

public interface IconItem {
    @DrawableRes
    int getIconRes();

    @DrawableRes
    int getSelectedIconRes();

    String getLabel();
}
