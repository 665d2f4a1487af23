/*
 * Sits between a muscle list view and a MuscleMaterialStore. Reads of the muscle list, index and
 * flags go straight to the store, and selecting a muscle writes its id to the store as the
 * material index before notifying the optional listener. The presenter keeps no copy of store
 * data, so every getter reflects the store's state at call time. Its own state is just the
 * listener and a lazy-state object created once per presenter.
 */
package unnamed;

import androidx.compose.runtime.internal.StabilityInferred;

import com.ralbenex.commont.base.windowadapter.AdapterLazyState;
import com.ralbenex.database.bean.MuscleBean;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import org.jetbrains.annotations.Nullable;

@StabilityInferred(parameters = 0)
public final class MusclePresenter {
    public static final int $stable = 8;
    @NonNullType
    public final MuscleMaterialStore repository;

    @NonNullType
    public final CollectionActions view;

    @Nullable
    public MuscleSelectListener listener;

    @NonNullType
    public final AdapterLazyState lazyState = new AdapterLazyState();

    public interface MuscleSelectListener {
        void onMuscleSelected(@NonNullType MuscleBean muscleBean, @NonNullType Function0<Unit> function0);
    }

    public MusclePresenter(@NonNullType CollectionActions view, @NonNullType MuscleMaterialStore repository) {
        this.view = view;
        this.repository = repository;
    }

    public final int getMuscleIndex() {
        return this.repository.getMuscleIndex();
    }

    @NonNullType
    public final AdapterLazyState getLazyState() {
        return this.lazyState;
    }

    @NonNullType
    public final List<MuscleBean> getMuscles() {
        return this.repository.getMuscles();
    }

    @NonNullType
    public final CollectionActions getView() {
        return this.view;
    }

    public final boolean isPlaceholder() {
        return this.repository.isPlaceholder();
    }

    public final boolean isPrimary() {
        return this.repository.isPrimary();
    }

    /**
     * The store is updated even when no listener is set; in that case the callback is never passed
     * on, so it is not invoked here.
     */
    public final void selectMuscle(@NonNullType MuscleBean muscle, @NonNullType Function0<Unit> callback) {
        this.repository.setMaterialIndex(muscle.getId());
        MuscleSelectListener muscleSelectListener = this.listener;
        if (muscleSelectListener != null) {
            muscleSelectListener.onMuscleSelected(muscle, callback);
        }
    }

    public final void setPrimary(boolean appear) {
        this.repository.setPrimary(appear);
    }

    public final void setListener(@Nullable MuscleSelectListener listener) {
        this.listener = listener;
    }
}
