/*
 * Ties a setup and cleanup pair to a LifecycleOwner's lifecycle. installFor runs setup at once and
 * registers an observer whose onDestroy runs cleanup. It returns a DisposableAction whose action
 * removes that observer and runs cleanup. Both paths share that one DisposableAction and each
 * clears it, so whichever comes first, a destroy event or the caller invoking the handle, leaves
 * the handle empty and it cannot run cleanup again.
 */
package com.telsatec.aiextension.utils;

import androidx.compose.runtime.internal.StabilityInferred;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import org.jetbrains.annotations.Nullable;

import unnamed.LogUtils2;
import unnamed.NonNull2;

@StabilityInferred(parameters = 1)
public final class AiExtensionUtils {
    public static final int $stable = 0;

    /**
     * Shared instance; installFor is an instance method, so callers reach it through INSTANCE.
     */
    @NonNull2
    public static final AiExtensionUtils INSTANCE = new AiExtensionUtils();

    /**
     * Body of the handle returned for an owner that is already destroyed; invoking it does
     * nothing.
     */
    public static final Unit installFor$lambda$0() {
        return Unit.INSTANCE;
    }

    /**
     * Body of the handle's action: the observer is removed before cleanup runs, so a later destroy
     * event no longer reaches onDestroy and cannot run cleanup a second time.
     */
    public static final Unit installFor$lambda$2$lambda$1(LifecycleOwner $owner, DefaultLifecycleObserver $observer, Function0 $cleanup) {
        $owner.getLifecycle().removeObserver($observer);
        $cleanup.invoke();
        return Unit.INSTANCE;
    }

    /**
     * Runs {@code setup} now and {@code cleanup} when the owner is destroyed. The returned
     * function detaches the observer and runs {@code cleanup} early, at most once.
     */
    @NonNull2
    public final Function0<Unit> installFor(@NonNull2 LifecycleOwner owner, @NonNull2 Function0<Unit> setup, @NonNull2 final Function0<Unit> cleanup) {
        // For a DESTROYED owner, setup is skipped and the error is logged; the no-op handle keeps
        // a caller's later invoke harmless.
        if (owner.getLifecycle().getCurrentState() == Lifecycle.State.DESTROYED) {
            LogUtils2.e("LifecycleOwner is destroyed");
            return new Function0() {
                @Override // kotlin.jvm.functions.Function0
                public final Object invoke() {
                    return AiExtensionUtils.installFor$lambda$0();
                }
            };
        }
        // Setup runs synchronously before the observer is registered.
        setup.invoke();
        // Created empty because its action needs the observer and the observer's onDestroy needs
        // this object; the action is filled in once both exist.
        final DisposableAction disposable = new DisposableAction(null);
        // Only onDestroy adds behaviour; the other overrides just call the interface defaults.
        final DefaultLifecycleObserver observer = new DefaultLifecycleObserver() {
            @Override // androidx.lifecycle.DefaultLifecycleObserver
            public void onCreate(LifecycleOwner lifecycleOwner) {
                DefaultLifecycleObserver.super.onCreate(lifecycleOwner);
            }

            @Override // androidx.lifecycle.DefaultLifecycleObserver
            public void onPause(LifecycleOwner lifecycleOwner) {
                DefaultLifecycleObserver.super.onPause(lifecycleOwner);
            }

            @Override // androidx.lifecycle.DefaultLifecycleObserver
            public void onResume(LifecycleOwner lifecycleOwner) {
                DefaultLifecycleObserver.super.onResume(lifecycleOwner);
            }

            @Override // androidx.lifecycle.DefaultLifecycleObserver
            public void onStart(LifecycleOwner lifecycleOwner) {
                DefaultLifecycleObserver.super.onStart(lifecycleOwner);
            }

            @Override // androidx.lifecycle.DefaultLifecycleObserver
            public void onStop(LifecycleOwner lifecycleOwner) {
                DefaultLifecycleObserver.super.onStop(lifecycleOwner);
            }

            @Override // androidx.lifecycle.DefaultLifecycleObserver
            public void onDestroy(@NonNull2 LifecycleOwner it) {
                // This calls cleanup directly, after clearing the returned handle's action, so a
                // later dispose does not run cleanup again.
                disposable.setAction(null);
                cleanup.invoke();
            }
        };
        final Function0 cleanupOnce = new Function0() {
            @Override // kotlin.jvm.functions.Function0
            public final Object invoke() {
                return AiExtensionUtils.installFor$lambda$2$lambda$1(owner, observer, cleanup);
            }
        };
        disposable.setAction(cleanupOnce);
        // Registration comes after the action is set, so if a lifecycle callback arrives as soon
        // as the observer is added, the handle is already armed.
        owner.getLifecycle().addObserver(observer);
        return disposable;
    }

    /** Wraps an action that is run at most once and then cleared. */
    public static final class DisposableAction implements Function0<Unit> {

        @Nullable
        public Function0<Unit> action;

        public DisposableAction(@Nullable Function0<Unit> action) {
            this.action = action;
        }

        @Nullable
        public final Function0<Unit> getAction() {
            return this.action;
        }

        /**
         * Example: with cleanupOnce set, the first call invokes it and then sets action to null; a
         * second call finds null and does nothing. The field is cleared only after the action
         * returns.
         */
        public void runOnce() {
            Function0<Unit> action = this.action;
            if (action != null) {
                action.invoke();
            }
            this.action = null;
        }

        public final void setAction(@Nullable Function0<Unit> function0) {
            this.action = function0;
        }

        @Override // kotlin.jvm.functions.Function0
        public Unit invoke() {
            runOnce();
            return Unit.INSTANCE;
        }
    }
}
