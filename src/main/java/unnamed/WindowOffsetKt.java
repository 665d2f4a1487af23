/*
 * Maps the first region center from drawing coordinates to window coordinates and stores it as the
 * state's packed offset. The offset is reset to zero when there is no usable center or view.
 */
package unnamed;

import android.graphics.Matrix;

import androidx.compose.ui.unit.IntOffset;

import com.ralbenex.commont.render.view.ProxyView;

import kotlin.math.MathKt;

import org.jetbrains.annotations.NotNull;

public final class WindowOffsetKt {

    /**
     * 计算首个区域中心点在窗口中的偏移量，只有在中心点有效而且只有一个区域的时候才需要加上偏移量，否则偏移量为零。
     */
    public static final void updateWindowOffset(@NotNull SmearState smearState, @NotNull OrgDrawProxyView drawView) {
        // (-1, -1) is the marker for an unset center.
        if ((IntOffset.getX_impl(smearState.getFirstRegionCenter()) == -1 &&
                IntOffset.getY_impl(smearState.getFirstRegionCenter()) == -1) ||
                !smearState.isSingleRegion()) {
            smearState.setOffset(IntOffset.Companion.getZero_nOcc_ac());
            return;
        }
        ProxyView view = drawView.getProxyView();
        if (view == null) {
            smearState.setOffset(IntOffset.Companion.getZero_nOcc_ac());
            return;
        }
        float[] points = new float[]{
                IntOffset.getX_impl(smearState.getFirstRegionCenter()),
                IntOffset.getY_impl(smearState.getFirstRegionCenter())
        };
        // The point goes through the draw matrix, then the view's padding matrix, and then has the
        // view's window position added.
        drawView.getDrawMatrix().mapPoints(points);
        Matrix matrix = new Matrix();
        view.postPaddingMatrix(matrix);
        matrix.mapPoints(points);
        int[] location = new int[2];
        view.getLocationInWindow(location);
        float offsetX = points[0] + location[0];
        float offsetY = points[1] + location[1];
        // x goes in the high 32 bits and y in the low 32 bits. The mask stops a negative y from
        // sign-extending over x.
        smearState.setOffset(IntOffset.constructor_impl((((long) MathKt.roundToInt(offsetX)) << 32) | (((long) MathKt.roundToInt(offsetY)) & 4294967295L)));
    }
}
