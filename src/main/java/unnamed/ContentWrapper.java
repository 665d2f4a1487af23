/*
 * Keeps a Filter next to the FilterBean state and carries it through copies. copy() builds a new
 * wrapper around the same Filter reference and then copies this bean's state into it. copyFrom
 * replaces the Filter only when the source is also a ContentWrapper, so a plain FilterBean leaves
 * the current one in place.
 */
package unnamed;

import androidx.compose.runtime.internal.StabilityInferred;

import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;

/**
 * Wraps a face filter (Filter) as a FilterBean and takes its name id from the wrapped filter.
 */
@StabilityInferred(parameters = 0)
public final class ContentWrapper extends FilterBean {
    public static final int $stable = 8;

    @NotNull
    public Filter content;

    public ContentWrapper(@NotNull Filter content) {
        super(content.getNameId());
        Intrinsics.checkNotNullParameter(content, "content");
        this.content = content;
    }

    @Override
    @NotNull
    public ContentWrapper copy() {
        return new ContentWrapper(this.content, this);
    }

    @NotNull
    public final Filter getContent() {
        return this.content;
    }

    /**
     * Pushes this bean's getProX() value into the held Filter through FilterEffectUtils.
     */
    public final void syncContent() {
        FilterEffectUtils.INSTANCE.syncFilter(this.content, getProX());
    }

    public final void setContent(@NotNull Filter filter2) {
        Intrinsics.checkNotNullParameter(filter2, "<set-?>");
        this.content = filter2;
    }

    @Override
    public void copyFrom(@NotNull FilterBean target) {
        Intrinsics.checkNotNullParameter(target, "target");
        super.copyFrom(target);
        if (target instanceof ContentWrapper) {
            this.content = ((ContentWrapper) target).content;
        }
    }

    public ContentWrapper(@NotNull Filter content, @NotNull FilterBean other) {
        this(content);
        Intrinsics.checkNotNullParameter(other, "other");
        copyFrom(other);
    }
}
