/*
 * Base descriptor whose values are fixed constants: compact, expanded, pinned and supported report
 * false; visible, enabled and interactive report true; placement, schedule, label, title, icon URL
 * and subtitle are null.
 */
package unnamed;

import java.util.Map;
import org.jetbrains.annotations.Nullable;

public abstract class BaseDescriptor {
    public final boolean isCompact() {
        return false;
    }

    public final boolean isExpanded() {
        return false;
    }

    public final boolean isPinned() {
        return false;
    }

    public final boolean isSupported() {
        return false;
    }

    public final boolean isVisible() {
        return true;
    }

    public final boolean getEnabled() {
        return true;
    }

    public final boolean isInteractive() {
        return true;
    }

    @Nullable
    public final Placement getPlacement() {
        return null;
    }

    @Nullable
    public final Schedule getSchedule() {
        return null;
    }

    /**
     * The only getter here that is not final, so extras are the one value a subclass can supply;
     * the base returns null for no extras.
     */
    @Nullable
    public Map<String, Object> getExtras() {
        return null;
    }

    @Nullable
    public final String getLabel() {
        return null;
    }

    @Nullable
    public final String getTitle() {
        return null;
    }

    @Nullable
    public final String getIconUrl() {
        return null;
    }

    @Nullable
    public final String getSubtitle() {
        return null;
    }
}
