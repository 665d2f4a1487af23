/*
 * Applies a bulge to a liquify mesh. Each interior, unfrozen vertex whose original position lies
 * within the brush radius is moved along its direction from the brush centre, and the mesh path is
 * rebuilt once at the end. Positions are packed longs with x in the high 32 bits and y in the low
 * 32.
 */
package unnamed;

import androidx.compose.runtime.internal.StabilityInferred;
import androidx.compose.ui.geometry.Offset;

import com.ralbenex.newphotofix.controller.liquify.LiquifyController2;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

@StabilityInferred(parameters = 0)
public final class LiquifyBulgeEffect extends LiquifyDeformBrush {
    public static final int $stable = 8;

    public LiquifyBulgeEffect(float f, float f2, @NonNull2 Function0<Unit> callback) {
        super(f, f2, callback);
    }

    @Override
    public void apply(@NonNull2 LiquifyController2 controller) {
        // Brush position unspecified (both coordinates NaN)
        if ((getPosition() & 0x7fffffff7fffffffL) == 9205357640488583168L)
            return;

        long centerLocal = controller.mapToLocal(Float.intBitsToFloat((int) (getPosition() >> 32)),
                Float.intBitsToFloat((int) (getPosition() & 0xffffffffL)));
        // Brush radius in local mesh units; it is squared below so the range test needs no square
        // root.
        float worldToLocal = controller.getInverseMatrix().mapRadius(getRadius());
        float radiusLocalSq = worldToLocal * worldToLocal;
        float k = -getStrength();

        int rows = controller.getGridRows();
        for (int r = 0; r <= rows; r++) {
            int cols = controller.getGridCols();
            for (int c = 0; c <= cols; c++) {
                long origPos = controller.getOrigOffset(c, r);

                // Border vertices stay fixed
                if (c == 0 || c == controller.getGridCols() || r == 0 || r == controller.getGridRows())
                    continue;

                float distSq = controller.distanceSquared(origPos, centerLocal);
                if (distSq > radiusLocalSq || controller.isInFreezeAt(origPos)) {
                    continue;
                }

                float dist = (float) Math.sqrt(distSq);
                long dir = controller.directionOf(centerLocal, origPos);

                // New distance from the centre. With strength 0.5 (k = -0.5) and radius R, a
                // vertex at R/2 moves out to 0.625R, one at R stays at R and the centre stays put,
                // so the brush edge stays continuous.
                float dilate = dist * (1f - k + k * dist / worldToLocal);

                float lx = Float.intBitsToFloat((int) (centerLocal >> 32))
                        + Float.intBitsToFloat((int) (dir >> 32)) * dilate;
                float ly = Float.intBitsToFloat((int) (centerLocal & 0xffffffffL))
                        + Float.intBitsToFloat((int) (dir & 0xffffffffL)) * dilate;

                // Repacks lx into the high half and ly into the low half, matching how positions
                // are read above.
                long desiredLocal = Float.floatToRawIntBits(ly) & 0xffffffffL | (long) Float.floatToRawIntBits(lx) << 32;
                controller.moveVertex(c, r, desiredLocal, true);
            }
        }

        // Rebuilt once after all vertex moves rather than once per vertex.
        controller.rebuildMeshPath();
    }
}
