/*
 * Geometry for a box with an arrow on one side. addRoundRect traces a rectangle with four separate
 * corner radii into a Compose Path. computeBounds places a box of given size inside a container
 * against the side the state chooses, and computeClipRect trims the arrow's width or height off
 * one edge of a box.
 */
package unnamed;

import androidx.compose.ui.geometry.Rect;
import androidx.compose.ui.graphics.Path;

public final class RoundRectPaths {
    public static final void addRoundRect(@NonNull2 Path path, float topLeftRadius, float topRightRadius, float bottomRightRadius, float bottomLeftRadius, long topLeft, long size) {
        path.getClass();

        // Each corner arc is inscribed in a square whose side is twice its radius; a top-left
        // radius of 8 uses the square from x to x+16 and y to y+16.
        float topLeftDiameter = topLeftRadius * 2.0F;
        float topRightDiameter = topRightRadius * 2.0F;
        float bottomRightDiameter = bottomRightRadius * 2.0F;
        float bottomLeftDiameter = bottomLeftRadius * 2.0F;
        // topLeft and size each pack two float bit patterns: x/width in the high 32 bits, y/height in the low 32 bits
        float width = Float.intBitsToFloat((int)(size >> 32));
        float height = Float.intBitsToFloat((int)(size & 0xFFFFFFFFL));
        int yBits = (int)(topLeft & 0xFFFFFFFFL);
        int xBits = (int)(topLeft >> 32);
        // Traces clockwise from the left end of the top-left arc. The arcs start at 180, -90, 0
        // and 90 degrees and each sweeps 90, with straight lines between them. With forceMoveTo
        // false each arc joins the current point, and close links the last line back to the first
        // arc.
        path.arcTo(new Rect(Float.intBitsToFloat(xBits), Float.intBitsToFloat(yBits), Float.intBitsToFloat(xBits) + topLeftDiameter, Float.intBitsToFloat(yBits) + topLeftDiameter), 180.0F, 90.0F, false);
        path.lineTo(Float.intBitsToFloat(xBits) + width - topRightDiameter, Float.intBitsToFloat(yBits));
        path.arcTo(new Rect(Float.intBitsToFloat(xBits) + width - topRightDiameter, Float.intBitsToFloat(yBits), Float.intBitsToFloat(xBits) + width, Float.intBitsToFloat(yBits) + topRightDiameter), -90.0F, 90.0F, false);
        path.lineTo(Float.intBitsToFloat(xBits) + width, Float.intBitsToFloat(yBits) + height - bottomRightDiameter);
        path.arcTo(new Rect(Float.intBitsToFloat(xBits) + width - bottomRightDiameter, Float.intBitsToFloat(yBits) + height - bottomRightDiameter, Float.intBitsToFloat(xBits) + width, Float.intBitsToFloat(yBits) + height), 0.0F, 90.0F, false);
        path.lineTo(Float.intBitsToFloat(xBits) + bottomLeftDiameter, Float.intBitsToFloat(yBits) + height);
        path.arcTo(new Rect(Float.intBitsToFloat(xBits), Float.intBitsToFloat(yBits) + height - bottomLeftDiameter, Float.intBitsToFloat(xBits) + bottomLeftDiameter, Float.intBitsToFloat(yBits) + height), 90.0F, 90.0F, false);
        path.lineTo(Float.intBitsToFloat(xBits), Float.intBitsToFloat(yBits) + topLeftDiameter);
        path.close();
    }

    @NonNull2
    public static final Rect computeBounds(@NonNull2 BubbleState shapeState, float width, float height, float offset, float containerWidth, float containerHeight) {
        shapeState.getClass();

        float start = 0.0F;
        // Side-anchored boxes sit flush with the left or right container edge and take their
        // vertical position from BubblePlacement. Others sit flush with the top or bottom edge and
        // take their horizontal position from it. For example, width 100 in a 300-wide container
        // on the right gives left 200 and right 300.
        if (shapeState.hasSideCorner()) {
            float top = BubblePlacement.verticalPosition(shapeState, height, containerHeight, offset);
            float bottom = height + top;
            if (!shapeState.isLeftCorner()) {
                start = containerWidth - width;
            }
            return new Rect(start, top, width + start, bottom);
        }
        float left = BubblePlacement.horizontalPosition(shapeState, width, containerWidth, offset);
        float right = width + left;
        if (shapeState.isBottomEdge()) {
            start = containerHeight - height;
        }
        return new Rect(left, start, right, height + start);
    }

    @NonNull2
    public static final Rect computeClipRect(@NonNull2 BubbleState shapeState, int width, int height, float unit) {
        shapeState.getClass();

        boolean isRightCorner = shapeState.isRightCorner();
        boolean isLeftCorner = shapeState.isLeftCorner();
        boolean isBottomEdge = shapeState.isBottomEdge();
        boolean isTopEdge = shapeState.isTopEdge();
        float arrowWidthPx = shapeState.getArrowWidthDp() * unit;
        float arrowHeightPx = shapeState.getArrowHeightDp() * unit;

        // Flags are checked left, right, bottom, top in that order, so only the first match trims.
        // Width 100 with arrow width 8 and unit 2 on the left gives 16..100, and with no flag set
        // the full box is returned.
        return isLeftCorner ? new Rect(arrowWidthPx, 0.0F, width, height)
                : (isRightCorner ? new Rect(0.0F, 0.0F, width - arrowWidthPx, height)
                : (isBottomEdge ? new Rect(0.0F, 0.0F, width, height - arrowHeightPx)
                : (isTopEdge ? new Rect(0.0F, arrowHeightPx, width, height)
                : new Rect(0.0F, 0.0F, width, height))));
    }
}
