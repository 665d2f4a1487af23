/*
 * Immutable holder for one task identifier, exposed through getTask_id; @Keep stops build
 * shrinking from removing or renaming it.
 */
package com.telsatec.aicore.model;

import androidx.annotation.Keep;
import androidx.compose.runtime.internal.StabilityInferred;

import unnamed.NonNull2;

@Keep
@StabilityInferred(parameters = 1)
public final class TaskBody {
    public static final int $stable = 0;
    @NonNull2
    private final String task_id;

    public TaskBody(@NonNull2 String task_id) {
        this.task_id = task_id;
    }

    @NonNull2
    public final String getTask_id() {
        return this.task_id;
    }
}
