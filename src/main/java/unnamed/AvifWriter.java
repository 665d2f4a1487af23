/*
 * Opens a MediaMuxer in HEIF format on a file path or an open FileDescriptor, and creates an
 * ImageEncoder with a fresh Listener. AvifWriterBuilder takes the size, frame rate and output
 * target up front. Its setters adjust alpha, quality, image count, frame offset, rotation, handler
 * and metadata, and build() passes everything to the constructor. The constructor runs base setup
 * first, then sets state, opens the muxer and builds the encoder.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.media.MediaMuxer;
import android.os.Handler;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.annotation.RestrictTo;

import java.io.FileDescriptor;
import java.io.IOException;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@RequiresApi(28)
public final class AvifWriter extends BaseMediaWriter {

	public static final String TAG = "AvifWriter";
	public static final boolean DEBUG = false;

	/**
	 * These are the values state can hold; the constructor starts the writer at 1, the same value
	 * as STATE_ACTIVE.
	 */
	public static final int STATE_IDLE = 0;
	public static final int STATE_ACTIVE = 1;
	public static final int STATE_DONE = 2;

	@SuppressLint("WrongConstant")
	public AvifWriter(@NonNull final String path, @NonNull final FileDescriptor fileDescriptor,
	                  final int width, final int height, final int orientation,
	                  final boolean useAlpha, final int quality,
	                  final int maxImages, final int frameOffset, final int frameRate,
	                  @Nullable final Handler handler,
	                  final boolean keepMetadata) throws IOException {

		// Rotation reaches the base class as orientation. The encoder below also reads inputMode
		// and encoderHandler, which this class does not assign, so this call must come first.
		super(orientation, frameRate, maxImages, frameOffset, useAlpha, quality, handler, keepMetadata);
		// A non-null path takes precedence, and fileDescriptor is used only when path is null. If
		// opening the muxer throws IOException, no writer is returned.
		state = 1;
		// Output format 3 is MediaMuxer.OutputFormat.MUXER_OUTPUT_HEIF
		muxer = (path != null
				? new MediaMuxer(path, 3)
				: MuxerFactory.create(fileDescriptor, 3));
		// The encoder gets the same width, height, alpha, quality and metadata flag that the base
		// class received.
		encoder = new ImageEncoder(width, height, useAlpha, quality, inputMode, encoderHandler, new Listener(), keepMetadata);
	}

	/**
	 * Source-retention marker, dropped from class files, whose use RestrictTo limits to this
	 * library.
	 */
	@Retention(RetentionPolicy.SOURCE)
	@RestrictTo(RestrictTo.Scope.LIBRARY)
	public @interface InternalMarker { }

	/**
	 * The five final fields come from a constructor; the rest start at their defaults until a
	 * setter changes them. Each build() call creates a new writer.
	 */
	public static final class AvifWriterBuilder {
		public final String path;
		public final FileDescriptor descriptor;
		public final int width;
		public final int height;
		public final int frameRate;

		public boolean useAlpha = true;

		public int quality = 100;
		public int maxImages = 1;
		public int frameOffset = 0;
		public int rotation = 0;
		public boolean keepMetadata = false;

		public Handler handler;

		/**
		 * Descriptor target: path stays null, so the writer opens the muxer on the descriptor.
		 */
		public AvifWriterBuilder(@NonNull final FileDescriptor descriptor,
		                         @IntRange(from = 1) int width, @IntRange(from = 1) int height,
		                         int frameRate) {
			this(null, descriptor, width, height, frameRate);
		}

		public AvifWriterBuilder(@NonNull final String path,
		                         @IntRange(from = 1) int width, @IntRange(from = 1) int height,
		                         int frameRate) {
			this(path, null, width, height, frameRate);
		}

		public AvifWriterBuilder(String path, FileDescriptor descriptor,
		                         @IntRange(from = 1) int width, @IntRange(from = 1) int height,
		                         int frameRate) {
			this.path = path;
			this.descriptor = descriptor;
			this.width = width;
			this.height = height;
			this.frameRate = frameRate;
		}

		@NonNull
		public AvifWriter build() throws IOException {
			return new AvifWriter(path, descriptor, width, height, rotation, useAlpha, quality, maxImages, frameOffset,
					frameRate, handler, keepMetadata);
		}

		@NonNull
		public AvifWriterBuilder setUseAlpha(boolean useAlpha) {
			this.useAlpha = useAlpha;
			return this;
		}

		@NonNull
		public AvifWriterBuilder setHandler(@Nullable final Handler handler) {
			this.handler = handler;
			return this;
		}

		@NonNull
		public AvifWriterBuilder setKeepMetadata(boolean keepMetadata) {
			this.keepMetadata = keepMetadata;
			return this;
		}

		@NonNull
		public AvifWriterBuilder setMaxImages(@IntRange(from = 1) int maxImages) {
			if (maxImages > 0) {
				this.maxImages = maxImages;
				return this;
			}
			Logger4.log("Invalid maxImage: ", maxImages);
			return null;
		}

		@NonNull
		public AvifWriterBuilder setFrameOffset(@IntRange(from = 0) int frameOffset) {
			this.frameOffset = frameOffset;
			return this;
		}

		@NonNull
		public AvifWriterBuilder setQuality(@IntRange(from = 0, to = 100) int quality) {
			if (quality >= 0 && quality <= 100) {
				this.quality = quality;
				return this;
			}
			Logger4.log("Invalid quality: ", quality);
			return null;
		}

		@NonNull
		public AvifWriterBuilder setRotation(@IntRange(from = 0) int rotation) {
			if (rotation == 0 || rotation == 90 || rotation == 180 || rotation == 270) {
				this.rotation = rotation;
				return this;
			}
			Logger4.log("Invalid rotation angle: ", rotation);
			return null;
		}
	}
}
