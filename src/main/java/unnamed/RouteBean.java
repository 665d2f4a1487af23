/*
 * An immutable value holding a route type and a title string resource id, with equality and hash
 * based on both. copy builds a new instance from given values. copyDefaults keeps the old type
 * when mask bit 1 is set and the old title when bit 2 is set.
 */
package unnamed;

import androidx.annotation.StringRes;
import androidx.compose.runtime.internal.StabilityInferred;

@StabilityInferred(parameters = 1)
public final class RouteBean {
    public final int type;
    public final int title;
    public static final int $stable = 0;

    /**
     * Example: on a bean with type 3 and title 5, copyDefaults(bean, 0, 7, 1, null) gives type 3
     * and title 7.
     */
    public static RouteBean copyDefaults(RouteBean routeBean, int type, int title, int mask, Object marker) {
        if ((mask & 1) != 0) {
            type = routeBean.type;
        }
        if ((mask & 2) != 0) {
            title = routeBean.title;
        }
        return routeBean.copy(type, title);
    }

    public final int getType() {
        return this.type;
    }

    @NonNull
    public final RouteBean copy(int type, int title) {
        return new RouteBean(type, title);
    }

    @Override
    @NonNull
    public String toString() {
        return "RouteBean(type=" + this.type + ", title=" + this.title + ')';
    }

    public RouteBean(int type, int title) {
        this.type = type;
        this.title = title;
    }

    /**
     * Same value as getType; getTitleResId below likewise repeats getTitle.
     */
    public final int getRouteType() {
        return this.type;
    }

    @StringRes
    public final int getTitle() {
        return this.title;
    }

    public final int getTitleResId() {
        return this.title;
    }

    @Override
    public boolean equals(@Nullable Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof RouteBean)) {
            return false;
        }
        if (this.type != ((RouteBean) obj).type) {
            return false;
        }
        return this.title == ((RouteBean) obj).title;
    }

    @Override
    public int hashCode() {
        // Combines both fields with factor 31, so beans that are equal by type and title always
        // hash alike.
        return (Integer.hashCode(this.type) * 31) + Integer.hashCode(this.title);
    }
}
