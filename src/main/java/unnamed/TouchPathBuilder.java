/*
 * Turns a touch stream into an android Path. onTouchEvent sends down, move and up to touchDown,
 * touchMove and touchUp, which add the offset-shifted points to the path and track whether the
 * gesture was a tap. On release, the path goes to onPathComplete unless it is empty or counted as
 * a tap. The gestures never clear the path, so strokes accumulate until reset.
 */
package unnamed;

import android.graphics.Path;
import android.graphics.PointF;
import android.view.MotionEvent;

import androidx.compose.runtime.internal.StabilityInferred;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@StabilityInferred(parameters = 0)
public final class TouchPathBuilder {
    public static final int SERIAL_DEFAULT = 8;

    @Nullable
    public Function1<? super Path, Unit> onPathComplete;
    public boolean dragged;
    public long downTime;

    @NotNull
    public final Path path = new Path();

    @NotNull
    public final PointF startPoint = new PointF();

    @NotNull
    public final PointF currentPoint = new PointF();

    @NotNull
    public final PointF offset = new PointF();
    /**
     * firstMove stays true while every move so far lies within 20 of the start point. tapCandidate
     * stays true while every move arrives under 200 ms after down.
     */
    public boolean firstMove = true;
    public boolean tapCandidate = true;

    public final void touchDown(float x2, float y2) {
        this.downTime = System.currentTimeMillis();
        this.tapCandidate = true;
        this.currentPoint.set(x2, y2);
        // The offset is added to each raw point; an offset of (10, 5) turns a touch at (100, 100)
        // into the path point (110, 105).
        this.currentPoint.offset(this.offset.x, this.offset.y);
        this.startPoint.set(this.currentPoint);
        this.firstMove = true;
        this.dragged = false;
        this.path.moveTo(this.currentPoint.x, this.currentPoint.y);
    }

    public final void touchMove(float x2, float y2) {
        if (this.tapCandidate) {
            // Once a move arrives 200 ms or more after down, tapCandidate turns false and stays
            // false until the next down.
            this.tapCandidate = System.currentTimeMillis() - this.downTime < 200L;
        }
        this.currentPoint.set(x2, y2);
        this.currentPoint.offset(this.offset.x, this.offset.y);
        this.path.lineTo(this.currentPoint.x, this.currentPoint.y);
        if (this.firstMove) {
            // Still within the tap slop of the start point.
            this.firstMove = (float) Math.hypot((double) (this.currentPoint.x - this.startPoint.x), (double) (this.currentPoint.y - this.startPoint.y)) <= 20.0f;
        }
        this.dragged = true;
    }

    public final void touchUp(float x2, float y2) {
        // x2 and y2 are ignored here; the path already ends at the last move point.
        if (this.path.isEmpty() || isTap()) {
            return;
        }
        Function1<? super Path, Unit> function1 = this.onPathComplete;
        if (function1 != null) {
            function1.invoke(this.path);
        }
    }

    public final boolean isTap() {
        // Example: a down followed by moves within 15 units over 150 ms is a tap. The same moves
        // over 250 ms are not a tap, and neither is a quick 30-unit swipe.
        return (!this.dragged || this.firstMove) && this.tapCandidate;
    }

    public final boolean onTouchEvent(@NotNull MotionEvent event) {
        float tx = event.getX();
        float ty = event.getY();
        int maskedAction = event.getActionMasked();
        // Every masked action other than down, up and move is consumed without effect.
        if (maskedAction != MotionEvent.ACTION_DOWN) {
            if (maskedAction == MotionEvent.ACTION_UP) {
                touchUp(tx, ty);
                return true;
            }
            if (maskedAction == MotionEvent.ACTION_MOVE) {
                touchMove(tx, ty);
                return true;
            }
            return true;
        }
        touchDown(tx, ty);
        return true;
    }

    @NotNull
    public final TouchPathBuilder withOffset(float x2, float y2) {
        this.offset.set(x2, y2);
        return this;
    }

    public final void reset() {
        // Clears only the path; the flags and offset keep their values until the next down or
        // withOffset.
        this.path.reset();
    }

    public final boolean isPathEmpty() {
        return this.path.isEmpty();
    }

    @NotNull
    public final Path getPath() {
        return this.path;
    }

    @NotNull
    public final PointF getCurrentPoint() {
        return this.currentPoint;
    }

    @NotNull
    public final PointF getOffset() {
        return this.offset;
    }

    @Nullable
    public final Function1<Path, Unit> getOnPathComplete() {
        return (Function1<Path, Unit>) this.onPathComplete;
    }

    public final void setOnPathComplete(@Nullable Function1<? super Path, Unit> value) {
        this.onPathComplete = value;
    }
}
