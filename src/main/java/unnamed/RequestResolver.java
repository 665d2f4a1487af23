/*
 * A single-method interface, usable as a lambda, that maps a nullable Observable2 to a nullable
 * CompletableSource.
 */
package unnamed;

import org.jetbrains.annotations.Nullable;

/**
 * 将传入的源转换为 CompletableSource
 */
@FunctionalInterface
public interface RequestResolver {
	@Nullable
	CompletableSource resolve(@Nullable Observable2 requests);

}
