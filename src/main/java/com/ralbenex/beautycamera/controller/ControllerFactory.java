/*
 * Manages the control panels of the beauty camera screen, building each panel controller lazily
 * per mode and caching it. The beauty button opens MODE_FACE (a FaceBeautyController) and the
 * filter button opens MODE_SKIN (a FilterController), both through switchController, which shows
 * the chosen panel. The back button and closeController run the MotionLayout to its start state,
 * and onTransitionCompleted then hides and forgets the current panel. The fragment's FunctionLock
 * blocks switching and closing via the back button while it is locked, and as an observed source
 * it passes its boolean value to the current panel's visibility.
 */
package com.ralbenex.beautycamera.controller;

import android.view.View;

import androidx.compose.runtime.internal.StabilityInferred;
import androidx.constraintlayout.motion.widget.MotionLayout;
import androidx.lifecycle.Observer;

import com.ralbenex.beautycamera.BeautyCameraFragment;
import com.ralbenex.beautycamera.R;
import com.ralbenex.beautycamera.databinding.FragmentBeautyCameraBinding;
import com.ralbenex.commont.base.activity.BaseActivity;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.HashMap;

import kotlin.annotation.AnnotationRetention;

import unnamed.FunctionLock;
import unnamed.LogUtils2;
import unnamed.NonNull;
import unnamed.Nullable;

@StabilityInferred(parameters = 0) public final class
ControllerFactory implements MotionLayout.TransitionListener, Observer {

	@NonNull
	public final BeautyCameraFragment fragment;

	@NonNull
	public final HashMap<Integer, InflatableViewController<?>> controllers;

	@Nullable
	public InflatableViewController<?> controller;

	@NonNull
	public final FunctionLock stateSource;

	public ControllerFactory(@NonNull BeautyCameraFragment fragment) {
		super();

		this.fragment = fragment;
		controllers = new HashMap<>();
		stateSource = fragment.getFunctionLock();

		// The fragment's binding must already exist here, since requireBinding is used for each
		// view wiring.
		fragment.requireBinding().touchMotionLayout.addTransitionListener(this);
		BaseActivity.Companion.setClickListener(fragment.requireBinding().ivBackController, v -> {
			// Does nothing while the lock is held or when no panel is open.
			if (!stateSource.isLocked() && controller != null) {
				fragment.requireBinding().touchMotionLayout.transitionToStart();
			}
		});
		fragment.requireBinding().stvBeauty.setClickFilter(v -> switchController(
		    ControllerMode.MODE_FACE));
		fragment.requireBinding().stvFilter.setClickFilter(v -> switchController(
		    ControllerMode.MODE_SKIN));
		// Makes onChanged receive each value the lock publishes.
		stateSource.observe(this);
	}

	public final void destroyControllers() {
		for (InflatableViewController<?> controller : controllers.values()) {
			controller.onDestroy();
		}
	}

	@Nullable
	public final InflatableViewController<?> getController(int mode) {
		// Returns null for MODE_NONE and for any mode without a case below; a supported mode is
		// built once and then served from the cache. Example: the first call with MODE_FACE
		// creates a FaceBeautyController and stores it under key 1, and later calls return that
		// same instance.
		if (mode == ControllerMode.MODE_NONE) {
			return null;
		}

		InflatableViewController<?> controller = controllers.get(mode);
		if (controller != null) {
			return controller;
		}

		switch (mode) {
			case ControllerMode.MODE_SKIN:
				controller = new FilterController(fragment, ControllerMode.MODE_SKIN);
				break;
			case ControllerMode.MODE_FACE:
				controller = new FaceBeautyController(fragment, ControllerMode.MODE_FACE);
				break;
			default:
				break;
		}

		if (controller != null) {
			controllers.put(mode, controller);
		}

		return controller;
	}

	public void dispatchVisibility(boolean isVisible) {
		InflatableViewController<?> controller = this.controller;
		if (controller != null) {
			controller.onVisibilityChanged(isVisible);
		}
	}

	public final boolean switchController(int mode) {
		// Returns true when the click is dropped (a fast repeat click or the lock is held) and
		// false otherwise, even when the mode yields no controller.
		if (BaseActivity.Companion.isFastClick() || stateSource.isLocked()) {
			return true;
		}

		if (mode == ControllerMode.MODE_FACE) {
			fragment.requireBinding().beautySwitch.setChecked(true);
		}

		// Assigned before showing, so the completion listener later hides whichever panel was
		// opened last.
		this.controller = getController(mode);
		InflatableViewController<?> controller = this.controller;
		if (controller != null) {
			controller.show2();
		}
		return false;
	}

	/**
	 * After the beauty values were put back, the face panel (when built) shows them again.
	 */
	public final void reset() {
		// Only a face controller that was already built gets refreshed; if it was never opened,
		// nothing happens.
		InflatableViewController<?> face = controllers.get(ControllerMode.MODE_FACE);
		if (face instanceof FaceBeautyController) {
			((FaceBeautyController) face).refresh();
		}
	}

	public final boolean closeController() {
		if (controller != null) {
			// The panel is not hidden here; it is hidden when the transition reaches
			// controller_start.
			fragment.requireBinding().touchMotionLayout.transitionToStart();
			return true;
		}
		return false;
	}

	/**
	 * @see #stateSource
	 */
	@Override public void onChanged(Object v) {
		// 控制界面的显示和隐藏
		dispatchVisibility((boolean) v);
	}


	@Override public void onTransitionStarted(@Nullable MotionLayout motionLayout,
	                                          int startId,
	                                          int endId) {
	}

	@Override public void onTransitionChange(@Nullable MotionLayout motionLayout,
	                                         int startId,
	                                         int endId,
	                                         float progress) {
	}

	@Override public void onTransitionCompleted(@Nullable MotionLayout motionLayout, int currentId) {
		// Only arriving at the start state hides and clears the panel; finishing on any other
		// state leaves it open.
		if (currentId == R.id.controller_start) {
			if (controller != null) {
				controller.hide();
			}
			controller = null;
		}

		// Stays null when the binding is gone, and is only written to the debug log.
		Boolean test = null;
		FragmentBeautyCameraBinding binding = fragment.getBindingOrNull();
		if (binding != null) {
			View panel = binding.controllerLayout;
			if (panel != null) {
				test = panel.getVisibility() == View.VISIBLE;
			}
		}

		LogUtils2.debug("test_", test);
	}

	@Override public void onTransitionTrigger(@Nullable MotionLayout motionLayout,
	                                          int triggerId,
	                                          boolean positive,
	                                          float progress) {
	}

	// 控制器类型
	@Retention(RetentionPolicy.SOURCE)
	@kotlin.annotation.Retention(AnnotationRetention.SOURCE)
	public @interface ControllerMode {
		/**
		 * These values serve as keys of the controllers map and are also passed to each
		 * controller's constructor.
		 */
		int MODE_NONE = -1;
		int MODE_SKIN = 0;
		int MODE_FACE = 1;

		@NonNull
		ModeValues defaultMode = ModeValues.INSTANCE;

		/**
		 * Holds the same three values as NONE, SKIN and FACE, exposed through a single shared
		 * instance.
		 */
		final class ModeValues {
			public static final int NONE = MODE_NONE;
			public static final int SKIN = MODE_SKIN;
			public static final int FACE = MODE_FACE;

			public static final ModeValues INSTANCE = new ModeValues();

			private ModeValues() {
			}
		}

	}
}
