/*
 * Pairs a drawable resource id with the callback to run when the icon is clicked. Both fields are
 * final, which matches its stable Compose annotation.
 */
package unnamed;

import androidx.annotation.DrawableRes;
import androidx.compose.runtime.internal.StabilityInferred;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

@StabilityInferred(parameters = 1)
public final class IconButtonItem {
    public static final int $stable = 0;
    public final int iconRes;
    @NonNull2
    public final Function0<Unit> onClick;

    public IconButtonItem(@DrawableRes int iconRes, @NonNull2 Function0<Unit> onClick) {
        this.iconRes = iconRes;
        this.onClick = onClick;
    }

    @NonNull2
    public final Function0<Unit> getOnClick() {
        return this.onClick;
    }

    public final int getIconRes() {
        return this.iconRes;
    }
}
