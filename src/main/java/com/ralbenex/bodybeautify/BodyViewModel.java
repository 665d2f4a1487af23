/*
 * Gives UI code a TelsaTecDatabase tied to the Application, created on first use rather than when
 * the view model is built.
 */
package com.ralbenex.bodybeautify;

import android.app.Application;

import androidx.compose.runtime.internal.StabilityInferred;
import androidx.lifecycle.AndroidViewModel;

import com.ralbenex.database.TelsaTecDatabase;

import kotlin.Lazy;
import kotlin.LazyKt;

import unnamed.NonNull2;

@StabilityInferred(parameters = 0)
public final class BodyViewModel extends AndroidViewModel {

    public static final int stabilityBits = 8;


    @NonNull2
    public final Lazy databaseLazy;

    public static TelsaTecDatabase createDatabase(Application application) {
        return TelsaTecDatabase.Companion.getDatabase(application);
    }

    @NonNull2
    public final TelsaTecDatabase getDatabase() {
        return (TelsaTecDatabase)this.databaseLazy.getValue();
    }

    public BodyViewModel(@NonNull2 Application application) {

        super(application);
        // kotlin.lazy is synchronized by default, so concurrent first calls to getDatabase run
        // createDatabase at most once.
        databaseLazy = LazyKt.lazy(() -> createDatabase(application));
    }
}
