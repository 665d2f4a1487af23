/*
 * Holds mutable picker settings whose setters return this, so options can be chained in one
 * expression and read back through getters. Defaults are two columns, auto focus on and the header
 * shown; the other flags start false, and the list, limit and dismiss fields start null.
 * setSelectedPaths also changes autoFocus, so the order of those two calls decides the final focus
 * setting.
 */
package unnamed;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class PickerConfig {

		public int columnCount = 2;

		/**
		 * Empty actions, so calling either has no effect.
		 */
		public final static void noOpAction() {
		}

		public final static void noOpCancel() {
		}

		@NotNull
		public final PickerConfig setEnablePreview(boolean enable) {

				enablePreview = enable;
				return this;
		}

		@NotNull
		public final PickerConfig setEnableGallery(boolean enable) {

				enableGallery = enable;
				return this;
		}

		@NotNull
		public final PickerConfig setEnableVideo(boolean enable) {

				enableVideo = enable;
				return this;
		}

		@NotNull
		public final PickerConfig setShowHeader(boolean show) {

				showHeader = show;
				return this;
		}

		/**
		 * Fields are public, so direct writes skip the null checks and the autoFocus rule in the
		 * setters.
		 */
		public int spacing;
		@Nullable
		public List<String> excludedItems;
		/**
		 * Null until setLimit is called. setLimit takes an int, so the setter cannot put null
		 * back.
		 */
		@Nullable
		public Integer limit;
		@Nullable
		public List<String> hiddenItems;
		/**
		 * setOnDismiss accepts null, which clears the action.
		 */
		@Nullable
		public Function0<Unit> onDismiss;
		public boolean enableCompress;
		public boolean autoFocus = true;
		public boolean enableCamera;
		public boolean enablePreview;
		public boolean enableGallery;
		public boolean enableVideo;
		public boolean showHeader = true;
		@Nullable
		public List<String> selectedPaths;

		@Nullable
		public final List<String> getExcludedItems() {

				return excludedItems;
		}


		@Nullable
		public final List<String> getHiddenItems() {

				return hiddenItems;
		}


		@Nullable
		public final Function0<Unit> getOnDismiss() {

				return onDismiss;
		}


		public final int getSpacing() {

				return spacing;
		}


		@Nullable
		public final Integer getLimit() {

				return limit;
		}


		public final int getColumnCount() {

				return columnCount;
		}


		@Nullable
		public final List<String> getSelectedPaths() {

				return selectedPaths;
		}


		public final boolean isEnableCompress() {

				return enableCompress;
		}


		public final boolean isAutoFocus() {

				return autoFocus;
		}


		public final boolean isEnableCamera() {

				return enableCamera;
		}


		public final boolean isEnablePreview() {

				return enablePreview;
		}


		public final boolean isEnableGallery() {

				return enableGallery;
		}


		public final boolean isEnableVideo() {

				return enableVideo;
		}


		public final boolean isShowHeader() {

				return showHeader;
		}

		@NotNull
		public final PickerConfig setExcludedItems(@NotNull List<String> list) {

				// getClass() throws NullPointerException for a null list before the field is
				// written. The list reference is stored as given.
				list.getClass();
				excludedItems = list;
				return this;
		}

		@NotNull
		public final PickerConfig setHiddenItems(@NotNull List<String> list) {

				// Same null check as setExcludedItems.
				list.getClass();
				hiddenItems = list;
				return this;
		}

		@NotNull
		public final PickerConfig setOnDismiss(@Nullable Function0<Unit> function0) {

				onDismiss = function0;
				return this;
		}

		@NotNull
		public final PickerConfig setEnableCompress(boolean z) {

				enableCompress = z;
				return this;
		}

		@NotNull
		public final PickerConfig setAutoFocus(boolean z) {

				autoFocus = z;
				return this;
		}

		@NotNull
		public final PickerConfig setEnableCamera(boolean z) {

				enableCamera = z;
				return this;
		}

		@NotNull
		public final PickerConfig setSpacing(int i) {

				spacing = i;
				return this;
		}

		@NotNull
		public final PickerConfig setLimit(int i) {

				limit = i;
				return this;
		}

		/**
		 * No range check is made, so zero or negative counts are stored as given.
		 */
		@NotNull
		public final PickerConfig setColumnCount(int i) {

				columnCount = i;
				return this;
		}

		// A preselection turns auto focus off.
		@NotNull
		public final PickerConfig setSelectedPaths(@NotNull List<String> list) {

				// A null list throws before either field changes.
				list.getClass();
				selectedPaths = list;
				// An empty list leaves autoFocus as it was. A one-item list sets it to false, and
				// a later setAutoFocus(true) turns it back on.
				if (!list.isEmpty()) {
						autoFocus = false;
				}
				return this;
		}

}
