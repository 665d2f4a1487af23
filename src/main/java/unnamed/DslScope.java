package unnamed;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import kotlin.DslMarker;

/**
 * DSL marker annotation.
 */
@DslMarker
@Retention(RetentionPolicy.RUNTIME)
public @interface DslScope {}
