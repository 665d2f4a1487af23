/*
 * Mutable holder of interaction flags (dragging, pressed, hovered, selected, locked) and integer
 * measures (count, radius, offsets, max length). Values are stored exactly as given, with no range
 * checks, change notification or synchronization.
 */
package unnamed;

public class StateFlags {
    /**
     * Fields are public, so callers may write them directly; the setters add nothing, so both
     * paths have the same effect.
     */
    public boolean dragging;
    public int radius;
    public boolean pressed;
    public int count;
    public int offsetX;
    public int offsetY;
    public boolean selected;
    public int maxLength;
    public boolean hovered;
    public boolean locked;

    public int getCount() {
        return count;
    }

    public int getOffsetX() {
        return offsetX;
    }

    public int getOffsetY() {
        return offsetY;
    }

    public int getMaxLength() {
        return maxLength;
    }

    public int getRadius() {
        return radius;
    }

    public boolean isDragging() {
        return dragging;
    }

    public boolean isLocked() {
        return locked;
    }

    public boolean isPressed() {
        return pressed;
    }

    public boolean isHovered() {
        return hovered;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setCount(int value) {
        count = value;
    }

    public void setLocked(boolean value) {
        locked = value;
    }

    public void setPressed(boolean value) {
        pressed = value;
    }

    public void setDragging(boolean value) {
        dragging = value;
    }

    public void setOffsetX(int value) {
        offsetX = value;
    }

    public void setOffsetY(int value) {
        offsetY = value;
    }

    public void setMaxLength(int value) {
        maxLength = value;
    }

    public void setHovered(boolean value) {
        hovered = value;
    }

    public void setSelected(boolean value) {
        selected = value;
    }

    public void setRadius(int value) {
        radius = value;
    }
}
