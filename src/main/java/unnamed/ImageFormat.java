/*
 * Source-retained annotation declaring four lowercase image format names, which are also reachable
 * through the Constants singleton via FORMATS.
 */
package unnamed;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import kotlin.annotation.AnnotationRetention;

import org.jetbrains.annotations.NotNull;

/**
 * With SOURCE retention, the compiler drops the annotation, so it serves compile-time checks only
 * and is invisible to reflection.
 */
@Retention(RetentionPolicy.SOURCE)
@kotlin.annotation.Retention(AnnotationRetention.SOURCE)
public @interface ImageFormat {

	@NotNull
	public static final Constants FORMATS = Constants.INSTANCE;

	@NotNull
	public static final String PNG = "png";

	@NotNull
	public static final String JPEG = "jpeg";

	@NotNull
	public static final String WEBP = "webp";

	@NotNull
	public static final String HEIF = "heif";

	public static final class Constants {
		@NotNull
		public static final String PNG = "png";
		@NotNull
		public static final String JPEG = "jpeg";
		@NotNull
		public static final String WEBP = "webp";
		@NotNull
		public static final String HEIF = "heif";

		public static final Constants INSTANCE = new Constants();
	}
}
