/*
 * Contract for a dialog with a string-resource title that can be shown, dismissed and checked for
 * visibility.
 */
package unnamed;

import androidx.annotation.StringRes;

public interface DialogHost2 {

    @StringRes
    public int getTitleRes();

    public boolean isShowing();

    public void dismiss();

    public void show();

}
