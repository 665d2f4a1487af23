package unnamed;

import androidx.compose.ui.Alignment;
import androidx.compose.ui.unit.IntOffset;
import androidx.compose.ui.unit.LayoutDirection;

public final class CenterAlignment implements Alignment {
    // Centers horizontally and places the content at 36% of the free vertical space.
    @Override
    public long align_KFBX0sM(long size, long space, @gfc LayoutDirection layoutDirection) {
        // Width sits in the high 32 bits and height in the low 32 bits. A height of 1000 with
        // content of 400 gives (600 / 2) × 0.36 = 108, which is 18% of the free space.
        return IntOffset.constructor_impl(((int) ((((int) (space & 4294967295L)) - ((int) (size & 4294967295L))) / 2 * 0.36F)) & 4294967295L | ((long) ((((int) (space >> 32)) - ((int) (size >> 32))) / 2) << 32));
    }
}
