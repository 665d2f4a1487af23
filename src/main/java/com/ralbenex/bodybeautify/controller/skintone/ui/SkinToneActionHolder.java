/*
 * Routes suspend blocks to whichever runner is registered at the moment and drops them while none
 * is. Callers register a runner, submit blocks through run, and later unregister that same
 * instance. Only one runner is held at a time, so a later register replaces an earlier one.
 */
package com.ralbenex.bodybeautify.controller.skintone.ui;

import androidx.compose.runtime.internal.StabilityInferred;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * <p>持有当前注册的 {@link SuspendRunner}，并将协程任务转交给它执行。</p>
 */
@StabilityInferred(parameters = 0)
public final class SkinToneActionHolder {

    
    /**
     * 当前注册的运行器，未注册时为 null
     *
     * @see SuspendRunner
     */
    @Nullable
    public SuspendRunner runner = null;

    /**
     * 执行协程任务；未注册运行器时不做任何事
     *
     * @param coroutineBlock 交给运行器执行的协程块
     */
    public final void run(@NotNull Function2<? super Function1<? super Continuation<? super Unit>, ? extends Object>,
            ? super Continuation<? super Unit>, ? extends Object> coroutineBlock) {
        // The field is read once into a local, so the null check and the call use the same
        // reference.
        SuspendRunner ioRunner = runner;
        if (ioRunner != null) {
            ioRunner.execute(coroutineBlock);
        }
    }

    /**
     * 注销运行器；仅当它是当前注册的运行器时才清除
     *
     * @param runner 运行器实例
     */
    public final void unregister(@NotNull SkinToneActionHolder.SuspendRunner runner) {
        // Identity comparison: an old runner unregistering after a newer one registered leaves the
        // newer one in place.
        if (this.runner == runner) {
            this.runner = null;
        }
    }

    /**
     * 注册运行器
     *
     * @param runner 运行器实例
     */
    public final void register(@NotNull SkinToneActionHolder.SuspendRunner runner) {
        this.runner = runner;
    }

        /**
         * Executes a suspend block handed over by {@link SkinToneActionHolder}.
         */
        public interface SuspendRunner {
            void execute(@NotNull Function2<? super Function1<? super Continuation<? super Unit>, ? extends Object>, ? super Continuation<? super Unit>, ? extends Object> block);
        }
}
