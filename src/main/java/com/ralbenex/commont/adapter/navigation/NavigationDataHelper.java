/*
 * Binds a RecyclerView to items supplied by a ReorderableAdapterSource and lets the user reorder
 * them by dragging. The source provides the item binders (cached per item type), the drag callback
 * and the draggable data type. A lazily built chain shares one data list that every adapter is
 * given: a FilteredDragList controller, a RecyclerViewDragHelper over it, and a
 * NavigationDragListener over the helper. setViewPagerHeight installs the source and view, tears
 * down the old view, rebinds for the current layoutMode and hands the drag listener to the caller.
 * The source must be installed before the controller, drag helper or drag listener is first read,
 * because building them calls requireDataFactory.
 */
package com.ralbenex.commont.adapter.navigation;

import android.content.Context;
import android.view.View;

import androidx.collection.MutableIntObjectMap;
import androidx.compose.runtime.internal.StabilityInferred;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.ViewTreeLifecycleOwner;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ralbenex.commont.reorderable.DragTipItemDecoration;
import com.ralbenex.commont.reorderable.RecyclerViewDragHelper;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import java.util.List;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import org.jetbrains.annotations.Nullable;

import unnamed.AdapterFactory;
import unnamed.AppFeatures;
import unnamed.HorizontalSwipeBehavior;
import unnamed.ItemBinder;
import unnamed.NonNull2;
import unnamed.ReorderableAdapterSource;
import unnamed.RecyclerAttachment;
import unnamed.ScrollHost;
import unnamed.StateChecks2;
import unnamed.VerticalTranslateBehavior;

@StabilityInferred(parameters = 0)
public final class NavigationDataHelper<T> {
    public static final int $stable = 8;

    /**
     * The view.
     */
    @Nullable
    public RecyclerView recyclerView;

    /**
     * An object reference that manages adapter data
     */
    @Nullable
    public ReorderableAdapterSource<T> navigationDataFactory;

    /**
     * The listener that is triggered when an item inside the NavigationDataHelper is clicked
     */
    @Nullable
    public NavigationItemListener<T> itemListener;
    /**
     * In the shown code this is used only to build the drag tip decoration; layout managers take
     * the RecyclerView's own context.
     */
    @NonNull2
    public final Context context;

    /**
     * Item binders cached by item type.
     */
    @NonNull2
    public final MutableIntObjectMap<ItemBinder<T, ?>> adapterCache;

    /**
     * The layout mode of the recycler view; 1 selects the grid layout.
     */
    public int layoutMode;
    /**
     * Builds the FilteredDragList that decides which item types may be dragged; it is read through
     * getController.
     */
    @NonNull2
    public final Lazy selectionControllerLazy;
    /**
     * Builds the NavigationDragListener wired to the drag helper; it is read through
     * getDragListener.
     */
    @NonNull2
    public final Lazy dragListenerLazy;
    /**
     * Builds the RecyclerViewDragHelper over the controller; its data list is the one every
     * adapter is given.
     */
    @NonNull2
    public final Lazy dragHelperLazy;
    /**
     * Callers check isInitialized before removing the decoration, so tearing a view down never
     * creates it just to remove it.
     */
    @NonNull2
    public final Lazy<DragTipItemDecoration> dragTipDecorationLazy;

    /**
     * Proxy the listening capabilities of the [itemListener]
     */
    @NonNull2
    public final NavigationItemListener<T> internalListener;
    /**
     * The scroll behavior currently on the view; every change goes through setRecyclerAttachment,
     * so the drag listener always holds the same instance.
     */
    @Nullable
    public RecyclerAttachment<RecyclerView> recyclerAttachment;
    /**
     * Kept so the drag helper's observer can be removed from this owner's lifecycle when the owner
     * changes.
     */
    @Nullable
    public LifecycleOwner lifecycleOwner;

    /**
     * Only stores fields and lazies; nothing touches the data source until a lazy member is first
     * read, so the source may be installed later.
     */
    public NavigationDataHelper(@NonNull2 Context context) {
        this.context = context;
        adapterCache = new MutableIntObjectMap<>();
        // Starts at -1, so a first rebind uses the horizontal list, as any mode other than 1 does.
        layoutMode = -1;
        selectionControllerLazy = LazyKt.lazy(() -> createSelectionController(this));
        dragListenerLazy = LazyKt.lazy(() -> createDragListener(this));
        dragHelperLazy = LazyKt.lazy(() -> createDragHelper(this));
        dragTipDecorationLazy = LazyKt.lazy(() -> createDragTipDecoration(this));
        // Reads itemListener on each event instead of capturing it, so itemListener(...) can swap
        // the target at any time, and a null target simply drops the event.
        internalListener = new NavigationItemListener<T>() {
            @Override
            public void onItemChildClick(View view, T item) {
                NavigationItemListener listener = itemListenerOf(NavigationDataHelper.this);
                if (listener != null) {
                    listener.onItemChildClick(view, item);
                }
            }

            @Override
            public void onItemClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
                NavigationItemListener listener = itemListenerOf(NavigationDataHelper.this);
                if (listener != null) {
                    listener.onItemClick(adapter, view, position);
                }
            }
        };
    }

    /**
     * Dragging is enabled for items of the factory's data type, except in the grid layout mode.
     */
    public static boolean isDragEnable(NavigationDataHelper helper, int type) {
        // For example, with data type 5 in mode 0, type 5 items drag and type 3 items do not; in
        // mode 1 nothing drags.
        return helper.layoutMode != 1 && type == helper.getDataType();
    }

    public static DragTipItemDecoration createDragTipDecoration(NavigationDataHelper helper) {
        return new DragTipItemDecoration(helper.context);
    }

    public static FilteredDragList createSelectionController(NavigationDataHelper helper) {
        // The predicate reads layoutMode on every call, so later setMode changes apply without
        // rebuilding the controller.
        return new FilteredDragList<>(type -> isDragEnable(helper, type), helper.getDragCallback());
    }

    public static RecyclerViewDragHelper createDragHelper(NavigationDataHelper helper) {
        // The controller becomes the helper's drag source; NavigationDragListener later gets it
        // back through getDragSource to register itself.
        return new RecyclerViewDragHelper<>(null, helper.getController(), false);
    }

    public static NavigationDragListener createDragListener(NavigationDataHelper helper) {
        NavigationDragListener listener = new NavigationDragListener();
        // Setting the helper here also registers the listener on the controller for drag start and
        // end events.
        listener.setDragHelper(helper.getDragHelper());
        return listener;
    }

    public static final NavigationItemListener itemListenerOf(NavigationDataHelper helper) {
        return helper.itemListener;
    }

    public static Object dragTipDecorationLazyOf(NavigationDataHelper<Object> helper) {
        return helper.dragTipDecorationLazy;
    }

    /**
     * Installs the factory that supplies the adapter data.
     *
     * @param dataFactory the data source factory that manages the adapter data
     */
    public final void navigationDataFactory(@Nullable ReorderableAdapterSource<T> dataFactory) {
        // adapterCache is left as is, so binders already built by an earlier source keep being
        // returned by getBinder.
        this.navigationDataFactory = dataFactory;
    }

    /**
     * Install the item listener replacing the former one
     *
     * @param itemListener the listener the [internalListener] forwards to
     */
    public final void itemListener(@Nullable NavigationItemListener<T> itemListener) {
        this.itemListener = itemListener;
    }

    /**
     * Installs the recycler attachment (a [VerticalTranslateBehavior] or a [HorizontalSwipeBehavior])
     * and hands it to the drag listener.
     */
    public final void setRecyclerAttachment(RecyclerAttachment<RecyclerView> value) {
        // Same instance: nothing to do, so the drag listener's callback registration is not
        // redone.
        if (this.recyclerAttachment == value) {
            return;
        }
        this.recyclerAttachment = value;
        // The drag listener must hold the same attachment so it can take the view out of it during
        // a drag.
        getDragListener().setRecyclerAttachment(value);
    }

    /**
     * Rebuilds the adapter, layout manager, drag support and scroll behavior for the current
     * layoutMode; it does nothing when no view is set.
     */
    public final void rebindRecyclerView() {
        RecyclerView view = this.recyclerView;
        if (view == null) {
            return;
        }
        boolean grid = layoutMode == 1;
        getController().markDirty();
        // The old behavior is detached and cleared before configureRecyclerView creates a new one,
        // so two behaviors never act on the view at once.
        RecyclerAttachment<RecyclerView> attachment = this.recyclerAttachment;
        if (attachment != null) {
            attachment.detach();
        }
        setRecyclerAttachment(null);
        if (grid) {
            // Grid mode: three vertical columns with the binder for item type 3, drag and the drag
            // tip removed, and a vertical translate behavior.
            configureRecyclerView(view, 3, new GridLayoutManager(view.getContext(), 3, GridLayoutManager.VERTICAL, false), false, true);
            return;
        }
        // Any other mode: a horizontal list with the binder for item type 0, drag and the drag tip
        // attached, and a horizontal swipe behavior.
        configureRecyclerView(view, 0, new LinearLayoutManager(view.getContext(), LinearLayoutManager.HORIZONTAL, false), true, false);
    }

    /**
     * The drag helper observes the lifecycle of the given owner.
     */
    public final void setLifecycleOwner(LifecycleOwner lifecycleOwner) {
        // Moves the drag helper's lifecycle observer from the old owner to the new one; a null
        // owner only removes it.
        LifecycleOwner current = this.lifecycleOwner;
        if (current == lifecycleOwner) {
            return;
        }
        if (current != null) {
            Lifecycle lifecycle = current.getLifecycle();
            if (lifecycle != null) {
                lifecycle.removeObserver(getDragHelper());
            }
        }
        if (lifecycleOwner != null) {
            Lifecycle lifecycle = lifecycleOwner.getLifecycle();
            if (lifecycle != null) {
                lifecycle.addObserver(getDragHelper());
            }
        }
        this.lifecycleOwner = lifecycleOwner;
    }

    public final void clearRecyclerView() {
        RecyclerView view = this.recyclerView;
        if (view == null) {
            return;
        }
        // Teardown failures are reported rather than thrown, and recyclerView is nulled either way
        // so a new view can be set.
        try {
            getDragHelper().detachFromRecyclerView(view);
            if (dragTipDecorationLazy.isInitialized()) {
                view.removeItemDecoration(getDragTipDecoration());
            }
            RecyclerAttachment<RecyclerView> attachment = this.recyclerAttachment;
            if (attachment != null) {
                attachment.detach();
            }
            setRecyclerAttachment(null);
        } catch (Exception e) {
            AppFeatures.reportException(e, "NavigationDataHelper.clearRecyclerView");
        }
        this.recyclerView = null;
    }

    /**
     * type picks the binder, horizontal turns drag and the drag tip decoration on or off, and
     * vertical picks VerticalTranslateBehavior over HorizontalSwipeBehavior.
     */
    public final void configureRecyclerView(RecyclerView view, int type, RecyclerView.LayoutManager layoutManager, boolean horizontal, boolean vertical) {
        BaseQuickAdapter adapter = AdapterFactory.create(view, getBinder(type));
        adapter.setOnItemClickListener(internalListener);
        // Every adapter gets the drag helper's list, so reordering done by the helper shows in
        // whichever adapter is current.
        adapter.setNewInstance(getDragHelper().getData());
        view.setLayoutManager(layoutManager);
        try {
            if (horizontal) {
                getDragHelper().attachToRecyclerView(view);
                // Repeated rebinds would otherwise stack the same decoration instance on the view.
                addDecorationOnce(view, getDragTipDecoration());
            } else {
                getDragHelper().detachFromRecyclerView(view);
                if (dragTipDecorationLazy.isInitialized()) {
                    view.removeItemDecoration(getDragTipDecoration());
                }
            }
            ScrollHost host = new ScrollHost(view);
            // Both behaviors get the same host and factors, so only the direction differs between
            // the two modes.
            setRecyclerAttachment(vertical ? new VerticalTranslateBehavior<>(host, 2.0F, 1.0F, -1.0F) : new HorizontalSwipeBehavior<>(host, 2.0F, 1.0F, -1.0F));
        } catch (Exception e) {
            AppFeatures.reportException(e, "NavigationDataHelper.configureRecyclerView");
        }
    }

    public final ItemBinder<T, ? extends BaseViewHolder> createBinder(int type) {
        return requireDataFactory().getItemAdapter(type);
    }

    @NonNull2
    public final ItemBinder<T, ?> getBinder(int type) {
        // Binders are built once per type; for example, the first getBinder(0) asks the source,
        // and later calls return the cached binder.
        ItemBinder<T, ?> binder = adapterCache.get(type);
        if (binder == null) {
            binder = createBinder(type);
            adapterCache.set(type, binder);
        }
        return binder;
    }

    @Nullable
    public final ReorderableAdapterSource<T> getDataFactory() {
        return navigationDataFactory;
    }

    /**
     * Get the data list associated with the adapter.
     */
    @NonNull2
    public final List<T> getDataList() {
        return getDragHelper().getData();
    }

    public final RecyclerViewDragHelper<T> getDragHelper() {
        return (RecyclerViewDragHelper<T>) dragHelperLazy.getValue();
    }

    public final RecyclerViewDragHelper.DragCallback<T> getDragCallback() {
        return requireDataFactory().getDragCallback();
    }

    /**
     * 获得用于拖动时的提示支撑组件
     */
    public final DragTipItemDecoration getDragTipDecoration() {
        return dragTipDecorationLazy.getValue();
    }

    @Nullable
    public final T getCurrentItem() {
        return getController().getLastMatched();
    }

    /**
     * This is the proxy that the item listener will trigger
     */
    @NonNull2
    public final NavigationItemListener<T> getInternalListener() {
        return internalListener;
    }

    /**
     * Goes through requireDataFactory, so it is only valid once a source is installed.
     */
    public final int getDataType() {
        return requireDataFactory().getDataType();
    }

    public final NavigationDragListener getDragListener() {
        return (NavigationDragListener) dragListenerLazy.getValue();
    }

    public final FilteredDragList<T> getController() {
        return (FilteredDragList<T>) selectionControllerLazy.getValue();
    }

    /**
     * Set navigation object
     *
     * @param recyclerView the view.
     * @param dataFactory The NavigationDataFactory to configure the data.
     * @param setAdapter The callback that receives the drag listener.
     */
    public final void setViewPagerHeight(@Nullable RecyclerView recyclerView, @NonNull2 ReorderableAdapterSource<T> dataFactory,
            @NonNull2 Function1<? super ControllerNavigationView.DropUpListener, Unit> setAdapter) {
        // Returns early for the same view, so in that case the passed source does not replace the
        // installed one either.
        if (this.recyclerView == recyclerView) {
            return;
        }
        // The source is set before the rebind because the rebind builds binders and the lazy
        // controller from it.
        this.navigationDataFactory = dataFactory;
        // Runs while recyclerView still holds the old view, so teardown acts on the view being
        // replaced.
        clearRecyclerView();
        this.recyclerView = recyclerView;
        rebindRecyclerView();
        // The dropUp latch is reset before the listener is handed to the caller.
        getDragListener().clear();
        setAdapter.invoke(getDragListener());
        // The lifecycle owner follows the view tree of the new view; a null view removes the
        // observer.
        setLifecycleOwner(recyclerView != null ? ViewTreeLifecycleOwner.get(recyclerView) : null);
    }

    public final ReorderableAdapterSource<T> requireDataFactory() {
        ReorderableAdapterSource<T> factory = this.navigationDataFactory;
        if (factory != null) {
            return factory;
        }
        StateChecks2.fail("NavigationDataFactory is not installed.");
        return null;
    }

    public final void addDecorationOnce(RecyclerView view, RecyclerView.ItemDecoration decoration) {
        // Compares by identity, so only this exact decoration instance counts as already added.
        int itemDecorationCount = view.getItemDecorationCount();
        for (int i = 0; i < itemDecorationCount; i++) {
            RecyclerView.ItemDecoration itemDecorationAt = view.getItemDecorationAt(i);
            if (itemDecorationAt == decoration) {
                return;
            }
        }
        view.addItemDecoration(decoration);
    }

    /**
     * Set the layout mode to a specific value
     *
     * @param mode The mode to set: 1 for the grid layout, any other value for the horizontal list
     * @param isAttach Whether to re-bind the view
     */
    public final void setMode(int mode, boolean isAttach) {
        // Only a real change clears drag state; with isAttach false the new layout waits for a
        // later rebindRecyclerView.
        if (this.layoutMode != mode) {
            getDragHelper().clearState();
            this.layoutMode = mode;
            if (isAttach) {
                rebindRecyclerView();
            }
        }
    }

    /**
     * Extends the library click listener so internalListener can be set on the adapter directly,
     * and adds a child-click callback that carries the item.
     */
    public interface NavigationItemListener<T> extends OnItemClickListener {
        void onItemChildClick(@NonNull2 View view, T item);

        @Override
        void onItemClick(@NonNull2 BaseQuickAdapter<?, ?> adapter, @NonNull2 View view, int position);
    }
}
