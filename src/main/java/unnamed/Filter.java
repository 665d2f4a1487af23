/*
 * Describes one selectable filter by its name, an icon resource, a name string resource and an
 * extra int; a group name resource is set afterwards through a setter that returns the same object
 * for chaining. Identity is the name alone, because equals and hashCode ignore every other field.
 */
package unnamed;

import android.text.TextUtils;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.StringRes;

import java.util.Objects;

public class Filter {

    @DrawableRes
    public final int iconId;
    public final String name;
    public int extra;
    @StringRes
    public final int nameId;
    @StringRes
    public int groupName;

    public Filter(String name, @DrawableRes int iconId, @StringRes int nameId, int extra) {
        this.name = name;
        this.iconId = iconId;
        this.nameId = nameId;
        this.extra = extra;
    }

    @StringRes
    public int getGroupName() {
        return this.groupName;
    }

    public int getIconId() {
        return this.iconId;
    }

    public int getExtra() {
        return this.extra;
    }

    public String getName() {
        return this.name;
    }

    public int getNameId() {
        return this.nameId;
    }

    @Override
    public boolean equals(Object object) {
        if (this == object) {
            return true;
        }
        if (object == null || this.getClass() != object.getClass()) {
            return false;
        }
        Filter other = (Filter)object;
        return Objects.equals(this.name, other.name);
    }

    public boolean isOrigin() {
        // TextUtils.equals returns false for a null name, so a filter without a name is never the
        // origin filter.
        return TextUtils.equals((CharSequence)this.name, (CharSequence)"origin");
    }

    public Filter setGroupName(@StringRes int groupName) {
        this.groupName = groupName;
        return this;
    }

    @Override
    public int hashCode() {
        // Agrees with equals: two filters whose names are both null are equal and both hash to 0.
        return this.name != null ? this.name.hashCode() : 0;
    }

    @NonNull
    @Override
    public String toString() {
        return "Filter{name='" + this.name + "', iconId=" + this.iconId + ", nameId=" + this.nameId + ", groupName=" + this.groupName + "}";
    }
}
