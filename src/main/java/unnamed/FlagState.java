/*
 * Tracks four flags for a PhotoEditor and keeps the editor's pipeline enabled only while the
 * editor is ready. That means it is active and neither paused, hidden nor locked. Each setter
 * returns early when the value is unchanged; otherwise it stores the value and calls refresh.
 * refresh pushes the ready state into the host's pipeline and asks the host to refresh when ready.
 * The holding, pressed and processing methods are aliases for active, paused and locked.
 */
package unnamed;

import androidx.compose.runtime.internal.StabilityInferred;
import org.jetbrains.annotations.NotNull;

@StabilityInferred(parameters = 0)
public final class FlagState {

    public static final int $stable = 8;

    @NotNull
    public final PhotoEditor host;
    public boolean locked;
    public boolean hidden;
    public boolean paused;
    public boolean active;

    public FlagState(@NotNull PhotoEditor host) {
        this.host = host;
    }

    /**
     * All four flags must agree; for example active with paused set gives false.
     */
    public final boolean isReady() {
        return active && !paused && !hidden && !locked;
    }

    public final void refresh() {
        boolean isReady = isReady();
        // Runs on every real flag change, so the pipeline is disabled as soon as any blocking flag
        // is set.
        getComposeState().setEnabled(isReady);
        if (isReady) {
            // The host redraws only when the state becomes or stays ready; turning a flag off from
            // ready just disables the pipeline.
            host.refreshWithFlags(4, 16);
        }
    }


    public final void setLocked(boolean z) {
        // Skipping unchanged values means refresh, and so any host redraw, runs only on real
        // transitions.
        if (this.locked == z) {
            return;
        }
        this.locked = z;
        refresh();
    }
    public final boolean getHidden() {
        return this.hidden;
    }
    public final void setHidden(boolean z) {
        if (this.hidden == z) {
            return;
        }
        this.hidden = z;
        refresh();
    }
    public final boolean getPaused() {
        return this.paused;
    }
    public final void setPaused(boolean z) {
        if (this.paused == z) {
            return;
        }
        this.paused = z;
        refresh();
    }
    public final boolean getActive() {
        return this.active;
    }
    public final void setActive(boolean z) {
        if (this.active == z) {
            return;
        }
        this.active = z;
        refresh();
    }

    /**
     * Looked up from the host on each call, not cached.
     */
    public final BlendPipeline getComposeState() {
        return this.host.getPipeline();
    }

    public final boolean getLocked() {
        return this.locked;
    }

    // The editor's names for the flags: the handles are held up (shown), a handle is pressed
    // (the live brush result replaces the overlay) and a commit is processing.
    public final boolean isHolding() {
        return getActive();
    }

    public final void setHolding(boolean z) {
        setActive(z);
    }

    public final boolean isPressed() {
        return getPaused();
    }

    public final void setPressed(boolean z) {
        setPaused(z);
    }

    public final void setProcessing(boolean z) {
        setLocked(z);
    }
}
