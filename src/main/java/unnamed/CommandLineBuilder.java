/*
 * Builds a single string by appending text fragments in call order, and remembers the last
 * fragment passed through setAndAppend. The backing StringBuilder is created lazily on the first
 * getBuilder call and reused until reset empties it. Every append method returns this so calls can
 * be chained, and toString returns the text built so far.
 */
package unnamed;

import androidx.compose.runtime.internal.StabilityInferred;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.text.StringsKt;

@StabilityInferred(parameters = 0)
public final class CommandLineBuilder {
    public static final int stabilityVersion = 8;
    @NonNull2
    public final Lazy builder;
    @NonNull2
    public String last = "";

    public CommandLineBuilder() {
        // The StringBuilder is created on the first getBuilder call, not when the object is
        // constructed.
        Lazy lazyBuilder = LazyKt.lazy(CommandLineBuilder::newBuilder);
        this.builder = lazyBuilder;
    }

    @NonNull2
    public final CommandLineBuilder append3(@NonNull2 String str) {
        getBuilder().append(str);
        return this;
    }

    @NonNull2
    public final CommandLineBuilder appendSpaced(@NonNull2 String parameter) {
        // A space follows the parameter, so chained calls stay separated, but the finished text
        // keeps a trailing space.
        getBuilder().append(parameter).append(" ");
        return this;
    }

    @NonNull2
    public final CommandLineBuilder setAndAppend(@NonNull2 String str) {
        // Only this method updates last, so fragments added through the other append methods are
        // not recorded in it.
        this.last = str;
        getBuilder().append(str);
        return this;
    }

    public static StringBuilder newBuilder() {
        return new StringBuilder();
    }

    @NonNull2
    public final String getLast() {
        return this.last;
    }

    public final StringBuilder getBuilder() {
        return (StringBuilder) this.builder.getValue();
    }

    @NonNull2
    public final CommandLineBuilder reset() {
        this.last = "";
        // Sets the builder's length to zero rather than replacing it, so the same lazy instance
        // stays in use.
        StringsKt.clear(getBuilder());
        return this;
    }

    @NonNull2
    public final CommandLineBuilder appendInput(@NonNull2 String input) {
        // For example, appendInput("a.mp4") adds "-i a.mp4 ", space-terminated like appendSpaced.
        appendSpaced("-i").appendSpaced(input);
        return this;
    }

    @Override
    @NonNull2
    public String toString() {
        String text = getBuilder().toString();
        return text;
    }
}
