/*
 * A LinearLayoutManager whose horizontal and vertical scrolling can each be switched off at
 * runtime. The two flags start true, so the class behaves like its parent until a setter clears
 * one. A false flag makes the matching canScroll method report false, and RecyclerView uses that
 * report to decide whether to scroll that axis. A true flag defers to the orientation check in
 * LinearLayoutManager.
 */
package com.ralbenex.commont.dialog.layoutManager;

import android.content.Context;
import android.util.AttributeSet;

import androidx.compose.runtime.internal.StabilityInferred;
import androidx.recyclerview.widget.LinearLayoutManager;

import org.jetbrains.annotations.Nullable;

import unnamed.NonNull2;

@StabilityInferred(parameters = 0)
public final class ScrollLinearLayoutManager extends LinearLayoutManager {

    public ScrollLinearLayoutManager(@NonNull2 Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }


    public ScrollLinearLayoutManager(@NonNull2 Context context, @Nullable AttributeSet attrs,
                                     int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public ScrollLinearLayoutManager(@NonNull2 Context context) {
        super(context);
    }

    public final boolean getHorizontalScrollEnabled() {
        return horizontalScrollEnabled;
    }

    public final boolean getVerticalScrollEnabled() {
        return verticalScrollEnabled;
    }

    /**
     * The change takes effect the next time RecyclerView asks canScrollHorizontally, for example
     * on the next touch or scroll request.
     */
    public final void setHorizontalScrollEnabled(boolean horizontalScrollEnabled) {
        this.horizontalScrollEnabled = horizontalScrollEnabled;
    }

    @Override
    public boolean canScrollHorizontally() {
        // A disabled flag wins over the orientation, so a horizontal list with this flag false
        // cannot be scrolled at all.
        if (!horizontalScrollEnabled) {
            return false;
        }
        return super.canScrollHorizontally();
    }

    @Override
    public boolean canScrollVertically() {
        // With the flag true, the result still depends on orientation: a horizontal manager
        // returns false here even when enabled.
        if (!verticalScrollEnabled) {
            return false;
        }
        return super.canScrollVertically();
    }

    public final void setVerticalScrollEnabled(boolean verticalScrollEnabled) {
        this.verticalScrollEnabled = verticalScrollEnabled;
    }


    /**
     * These fields are public, so writing them directly has the same effect as calling the
     * setters.
     */
    public boolean verticalScrollEnabled;
    public boolean horizontalScrollEnabled;

    {
        // Both axes start enabled, which keeps every constructor's default behaviour identical to
        // LinearLayoutManager.
        verticalScrollEnabled = true;
        horizontalScrollEnabled = true;
    }

}
