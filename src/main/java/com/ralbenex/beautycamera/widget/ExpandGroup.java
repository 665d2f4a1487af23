/*
 * Makes a set of MotionLayouts act like an accordion by registering itself as the transition
 * listener of each one. When a layout starts a transition from near its start state while none is
 * claimed, it becomes activeLayout and every other layout is sent back to its start state. The
 * claim is released when that same layout completes a transition. The View constructor keeps only
 * the MotionLayout entries, so any other views are dropped.
 */
package com.ralbenex.beautycamera.widget;

import android.view.View;

import androidx.compose.runtime.internal.StabilityInferred;
import androidx.constraintlayout.motion.widget.MotionLayout;

import java.util.ArrayList;

import org.jetbrains.annotations.Nullable;

import unnamed.NonNull2;

@StabilityInferred(parameters = 0)
public final class ExpandGroup implements MotionLayout.TransitionListener {
    public static final int $stable = 8;

    /**
     * The layout whose opening is in progress; while it is set, other transition starts are
     * ignored.
     */
    @Nullable
    public MotionLayout activeLayout;

    @NonNull2
    public final MotionLayout[] layouts;

    public ExpandGroup(@NonNull2 MotionLayout... layouts) {
        this.layouts = layouts;
        for (MotionLayout motionLayout : layouts) {
            // setTransitionListener replaces any listener the layout already had instead of adding
            // another one.
            motionLayout.setTransitionListener(this);
        }
    }

    // Keeps only the views that are MotionLayouts.
    private static final MotionLayout[] toMotionLayouts(View... views) {
        ArrayList motionLayouts = new ArrayList();
        for (View view : views) {
            MotionLayout motionLayout = view instanceof MotionLayout ? (MotionLayout) view : null;
            if (motionLayout != null) {
                motionLayouts.add(motionLayout);
            }
        }
        // An empty input, or one with no MotionLayouts, yields an empty array, and the group then
        // does nothing.
        return (MotionLayout[]) motionLayouts.toArray(new MotionLayout[0]);
    }

    @Override // androidx.constraintlayout.motion.widget.MotionLayout.TransitionListener
    public void onTransitionChange(@Nullable MotionLayout motionLayout, int i, int i2, float f) {
    }

    @Override // androidx.constraintlayout.motion.widget.MotionLayout.TransitionListener
    public void onTransitionCompleted(@Nullable MotionLayout motionLayout, int i) {
        // Completions reported by the layouts being collapsed leave the claim unchanged.
        if (this.activeLayout == motionLayout) {
            this.activeLayout = null;
        }
    }

    @Override // androidx.constraintlayout.motion.widget.MotionLayout.TransitionListener
    public void onTransitionStarted(@Nullable MotionLayout motionLayout, int i, int i2) {
        // Progress below 0.5 means the transition began nearer its start state, for example 0.0
        // when expanding, while a layout at 1.0 moving back is ignored. activeLayout is set before
        // the loop, so any transitions started by the transitionToStart calls meet this check with
        // the claim already held and cannot take it.
        if (this.activeLayout == null && motionLayout != null && motionLayout.getProgress() < 0.5f) {
            this.activeLayout = motionLayout;
            for (MotionLayout other : this.layouts) {
                if (other != motionLayout) {
                    other.transitionToStart();
                }
            }
        }
    }

    @Override // androidx.constraintlayout.motion.widget.MotionLayout.TransitionListener
    public void onTransitionTrigger(@Nullable MotionLayout motionLayout, int i, boolean z, float f) {
    }

    public ExpandGroup(@NonNull2 View... views) {
        this(toMotionLayouts(views));
    }
}
