/*
 * Mutable holder for one filter's settings: an enabled flag, a level, a display name given as text
 * or as a string resource id, two flip flags and integer bounds (minX, maxX/maxY, proX/proY). The
 * copy constructor and copy() both go through copyFrom, which assigns each field from the source.
 * isNone identifies the "none" entry by its resource id alone.
 */
package unnamed;

import androidx.annotation.NonNull;

import com.ralbenex.filter.R;

public class FilterBean {
    public int level;
    public String name;
    public int nameResId;
    public boolean enabled;
    public int maxX, maxY;
    public int proX, proY;
    public boolean flipX, flipY;
    public int minX;

    /**
     * Fields not set here keep Java defaults: 0 for the ints, null for name and false for the
     * flips.
     */
    public FilterBean(boolean filterNone, int eTaskScope) {
        this.enabled = filterNone;
        this.level = eTaskScope;
    }

    public FilterBean(boolean filterNone, int eTaskScope, int textResId) {
        this.enabled = filterNone;
        this.level = eTaskScope;
        this.nameResId = textResId;
    }

    public FilterBean(int textResId,String name) {
        this.nameResId = textResId;
        this.name = name;
    }

    public FilterBean(int textResId) {
        this.nameResId = textResId;
    }

    /**
     * Delegates to copyFrom, so a field added to the class must also be added there or copies will
     * silently drop it.
     */
    public FilterBean(FilterBean bean) {
        copyFrom(bean);
    }

    public FilterBean copy(){
        return new FilterBean(this);
    }

    public int getLevel() {
        return level;
    }

    public int getMinX() {
        return minX;
    }

    public int getMaxX() {
        return maxX;
    }

    public int getMaxY() {
        return maxY;
    }

    public int getProX() {
        return proX;
    }

    public int getProY() {
        return proY;
    }

    public String getName() {
        return name;
    }

    public int getNameResId() {
        return nameResId;
    }

    /**
     * Only nameResId is checked, so a bean built from a name alone (resource id 0) is never the
     * none entry.
     */
    public boolean isNone() {
        return nameResId == R.string.filter_none;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNameResId(int nameResId) {
        this.nameResId = nameResId;
    }

    public boolean isFlipY() {
        return flipY;
    }

    public boolean isFlipX() {
        return flipX;
    }

    /**
     * Copies all eleven fields; name is a String, so sharing the reference between the two beans
     * is harmless.
     */
    public void copyFrom(@NonNull FilterBean source) {
        name = source.name;
        enabled = source.enabled;
        flipX = source.flipX;
        flipY = source.flipY;
        level = source.level;
        nameResId = source.nameResId;
        minX = source.minX;
        maxX = source.maxX;
        maxY = source.maxY;
        proX = source.proX;
        proY = source.proY;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setMinX(int minX) {
        this.minX = minX;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setMaxX(int maxX) {
        this.maxX = maxX;
    }

    public void setMaxY(int maxY) {
        this.maxY = maxY;
    }

    public void setProX(int proX) {
        this.proX = proX;
    }

    public void setProY(int proY) {
        this.proY = proY;
    }

    @NonNull
    @Override
    public String toString() {
        // Only the four bound fields are printed; name, level, flags and minX do not appear.
        return "FilterBean{" +
                "maxX=" + maxX +
                ", maxY=" + maxY +
                ", proX=" + proX +
                ", proY=" + proY +
                '}';
    }

    /**
     * Sets the X pair only; the Y bounds keep their previous values.
     */
    public void setMax(int maxX, int proX) {
        this.maxX = maxX;
        this.proX = proX;
    }

    /**
     * Argument order is maxX, proX, maxY, proY, which is not the order the fields are declared in.
     */
    public void setBounds(int maxX, int proX, int maxY, int proY) {
        this.maxX = maxX;
        this.proX = proX;
        this.maxY = maxY;
        this.proY = proY;
    }

    public void setFlipY(boolean flipY) {
        this.flipY = flipY;
    }

    /**
     * Takes Y first and X second, the reverse of the field declaration order.
     */
    public void setFlips(boolean flipY, boolean flipX) {
        this.flipY = flipY;
        this.flipX = flipX;
    }

    public void setFlipX(boolean flipX) {
        this.flipX = flipX;
    }
}
