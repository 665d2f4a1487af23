/*
 * Lays out nine children in a 3x3 grid, each running the same keyframe animation with its own
 * start delay.
 */
package unnamed;

import android.animation.ValueAnimator;
import android.graphics.Rect;

public class GridDotsDrawable extends BaseAnimationSet {


    public class DotAnimator extends RectDrawingNode {
        @Override
        public ValueAnimator createAnimator() {
            // Keyframes at 0, 35%, 70% and 100% of the 1300 ms cycle take values 1, 0, 1, 1: the
            // value falls to 0 by 455 ms, is back at 1 by 910 ms and holds there to the end.
            float[] fractions = {0.0f, 0.35f, 0.7f, 1.0f};
            
            return new AnimatorBuilder(this)
                    .values(fractions, new Float[]{1.0f, 0.0f, 1.0f, 1.0f})
                    .duration(1300)
                    .easing(fractions)
                    .build();
        }
    }

    @Override
    public Animator2[] createChildren() {
        int totalDots = 9;
        // Delay is 200 + 100 * (column - row): the bottom-left dot starts at 0 ms and the
        // top-right at 400 ms, so the motion sweeps diagonally across the grid.
        int[] offsets = {200, 300, 400, 100, 200, 300, 0, 100, 200};
        
        DotAnimator[] animators = new DotAnimator[totalDots];
        
        for (int i = 0; i < totalDots; i++) {
            animators[i] = new DotAnimator();
            animators[i].setDelay(offsets[i]);
        }
        
        return animators;
    }

    @Override
    public void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        
        Rect area = contentBounds(bounds);
        
        int columns = 3;
        // Each cell is a third of the content area, truncated to int; a 100x100 area gives 33x33
        // cells, so the grid covers 99 pixels and the last pixel column and row stay empty.
        int itemWidth = (int) (area.width() * 0.33f);
        int itemHeight = (int) (area.height() * 0.33f);
        
        for (int i = 0; i < getChildCount(); i++) {
            // Children fill row by row: index 4 lands in column 1, row 1, the centre cell.
            int col = i % columns;
            int row = i / columns;
            
            int left = area.left + (col * itemWidth);
            int top = area.top + (row * itemHeight);
            int right = left + itemWidth;
            int bottom = top + itemHeight;
            
            getChild(i).setDrawBounds(left, top, right, bottom);
        }
    }
}
