/*
 * Lists the cutout editor's seven tools and creates their controllers on demand. Integer type
 * codes drive everything: toolTypes fixes the display order, the lazy toolItems turns each code
 * into a ControllerSource2 with title, icon and enabled-icon resources, and getController builds
 * controllers through createController against the shared renderer host and caches each one for
 * reuse. Unknown codes go to Failures.fail in the title and icon lookups, while the enabled-icon
 * and name lookups fall back to defaults.
 */
package unnamed;

import androidx.annotation.NonNull;

import android.util.SparseArray;

import androidx.annotation.DrawableRes;
import androidx.annotation.StringRes;
import androidx.compose.runtime.internal.StabilityInferred;

import com.telsatec.oneclickcutout.R;
import com.telsatec.oneclickcutout.controller.background.BackgroundController;
import com.telsatec.oneclickcutout.controller.stoke.StokeController;

import java.util.ArrayList;
import java.util.List;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.collections.CollectionsKt;

@StabilityInferred(parameters = 0)
public final class OneCutoutToolManager {
    /**
     * Tool codes; their numeric order differs from the display order set in the constructor, where
     * code 5 comes third.
     */
    private static final int TYPE_AUTO = 0;
    private static final int TYPE_ERASER = 1;
    private static final int TYPE_RESTORE = 2;
    private static final int TYPE_BACKGROUND = 3;
    private static final int TYPE_STROKE = 4;
    private static final int TYPE_AREA_ERASER = 5;
    private static final int TYPE_MAGIC = 6;

    @NonNull
    public final CutoutRenderer host;
    /**
     * Keyed by tool code and filled by getController; nothing in this class removes entries.
     */
    @NonNull
    public final SparseArray<AbstractCutoutTool> controllerCache;

    @NonNull
    public final List<Integer> toolTypes;
    @NonNull
    public final Lazy toolItems;

    public OneCutoutToolManager(@NonNull CutoutRenderer host) {
        this.host = host;
        this.controllerCache = new SparseArray<>();
        this.toolTypes = CollectionsKt.listOf(
                TYPE_AUTO,
                TYPE_ERASER,
                TYPE_AREA_ERASER,
                TYPE_MAGIC,
                TYPE_RESTORE,
                TYPE_BACKGROUND,
                TYPE_STROKE
        );
        // Built on first access through getItems or createController, then kept; each entry gets
        // this manager, its code and the three resource ids from the lookups below.
        this.toolItems = LazyKt.lazy(() -> {
            List<Integer> toolTypes = this.toolTypes;
            // collectionSizeOrDefault gives the list's size, 7, as the initial capacity.
            List<ControllerSource2> list = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(toolTypes, 10));
            for (int type : toolTypes) {
                list.add(new ControllerSource2(
                        this,
                        type,
                        getTitleRes(type),
                        getIconRes(type),
                        getEnabledIconRes(type)
                ));
            }
            return list;
        });
    }

    @NonNull
    public final List<ControllerSource2> getItems() {
        return resolveItems();
    }

    @NonNull
    public final AbstractCutoutTool getController(int type) {
        // A cache hit returns the same instance on every later call for that code; a miss creates
        // the controller and stores it.
        AbstractCutoutTool cachedController = controllerCache.get(type);
        if (cachedController != null) {
            return cachedController;
        }

        AbstractCutoutTool newController = createController(type);
        controllerCache.put(type, newController);
        return newController;
    }

    @StringRes
    public final int getTitleRes(int type) {
        switch (type) {
            case TYPE_ERASER:
                return R.string.one_erase;
            case TYPE_AUTO:
                return R.string.one_cutout;
            case TYPE_RESTORE:
                return R.string.one_restoration;
            case TYPE_BACKGROUND:
                return R.string.one_background;
            case TYPE_STROKE:
                return R.string.one_stoke;
            case TYPE_AREA_ERASER:
                return R.string.one_region_erasure;
            case TYPE_MAGIC:
                return R.string.one_magic;
            default:
                // Unknown codes are reported through Failures.fail; the 0 is returned only if that
                // call comes back.
                Failures.fail("type is not found");
                return 0;
        }
    }

    @DrawableRes
    public final int getIconRes(int type) {
        switch (type) {
            case TYPE_ERASER:
                return R.drawable.ic_one_eraser;
            case TYPE_AUTO:
                return R.drawable.ic_one_automatic;
            case TYPE_RESTORE:
                return R.drawable.ic_one_restore;
            case TYPE_BACKGROUND:
                return R.drawable.ic_one_bg;
            case TYPE_STROKE:
                return R.drawable.ic_one_stoke;
            case TYPE_AREA_ERASER:
                return R.drawable.ic_one_region_erasure;
            case TYPE_MAGIC:
                return R.drawable.ic_one_magic;
            default:
                Failures.fail("type is not found");
                return 0;
        }
    }

    @DrawableRes
    public final int getEnabledIconRes(int type) {
        switch (type) {
            case TYPE_ERASER:
                return R.drawable.ic_one_eraser_enabled;
            case TYPE_AUTO:
                // The automatic tool has no enabled icon and yields 0, the same value an unknown
                // code gets here, without any failure being reported.
                return 0;
            case TYPE_RESTORE:
                return R.drawable.ic_one_restore_enabled;
            case TYPE_BACKGROUND:
                return R.drawable.ic_one_bg_enabled;
            case TYPE_STROKE:
                return R.drawable.ic_one_stoke_enabled;
            case TYPE_AREA_ERASER:
                return R.drawable.ic_one_region_erasure_enabled;
            case TYPE_MAGIC:
                return R.drawable.ic_one_automatic_enabled;
            default:
                return 0;
        }
    }

    /**
     * Finds the item whose type matches, then picks the controller class for that code and hands
     * it the item and the shared host; for example code 2 finds the restore item and yields an
     * EraseMaskPainter. A code with no item is reported through ElementErrors.report.
     */
    public final AbstractCutoutTool createController(int controllerType) {
        List<ControllerSource2> items = resolveItems();
        for (ControllerSource2 item : items) {
            if (item.getType() == controllerType) {
                switch (controllerType) {
                    case TYPE_AUTO:
                        return new CutoutController(item, host);
                    case TYPE_ERASER:
                        return new EraseController(item, host);
                    case TYPE_MAGIC:
                        return new MagicController(item, host);
                    case TYPE_RESTORE:
                        return new EraseMaskPainter(item, host);
                    case TYPE_AREA_ERASER:
                        return new RegionErasureController(item, host);
                    case TYPE_BACKGROUND:
                        return new BackgroundController(item, host);
                    case TYPE_STROKE:
                        return new StokeController(item, host);
                    default:
                        Failures.fail("controllerType is not found");
                        return null;
                }
            }
        }
        ElementErrors.report("Collection contains no element matching the predicate.");
        return null;
    }

    /**
     * Reading the Lazy value builds the item list on the first call; getItems and createController
     * both go through here.
     */
    public final List<ControllerSource2> resolveItems() {
        return (List<ControllerSource2>) toolItems.getValue();
    }

    /**
     * Returns a fixed label for each known code and a fallback label for any other code, without
     * reporting a failure.
     */
    @NonNull
    public final String getTypeName(int type) {
        switch (type) {
            case TYPE_ERASER:
                return "擦除";
            case TYPE_AUTO:
                return "抠图";
            case TYPE_RESTORE:
                return "复原";
            case TYPE_BACKGROUND:
                return "背景";
            case TYPE_STROKE:
                return "描边";
            case TYPE_AREA_ERASER:
                return "区域擦除";
            case TYPE_MAGIC:
                return "魔法棒";
            default:
                return "未知";
        }
    }

}
