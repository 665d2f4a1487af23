/*
 * Drives the face-beauty panel: a horizontal list of adjustment items grouped into six consecutive
 * categories, a category bar whose positions match those groups, and one intensity slider that
 * reads and writes the selected item's parameter through the beauty factory. onViewReady must run
 * first, because it builds the item list and the per-category index ranges that scrolling, clicks,
 * reset and refresh all look up. Scrolling the item list or tapping an item moves the selected
 * category and syncs the bar, while tapping the bar scrolls the list to that category's first
 * item. Slider positions map linearly between the slider's range and the item's min..max. The view
 * model's lock, taken for the length of a slider drag, makes canSelect and canPickThumb return
 * false and makes reset return early.
 */
package com.ralbenex.beautycamera.controller;

import android.annotation.SuppressLint;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.util.Range;
import android.view.View;

import androidx.compose.runtime.internal.StabilityInferred;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ralbenex.beautycamera.BeautyCameraFragment;
import com.ralbenex.beautycamera.adapter.FaceBeautyAdapter;
import com.ralbenex.beautycamera.adapter.FilterClassificationAdapter;
import com.ralbenex.beautycamera.databinding.LayoutBeautyBinding;
import com.ralbenex.commont.adapter.SelectAdapter;
import com.ralbenex.commont.base.activity.BaseActivity;
import com.ralbenex.commont.base.dialog.AbandonEditingDialog;
import com.ralbenex.commont.decoration.SpaceItemPositionDecoration;
import com.ralbenex.commont.dialog.layoutManager.FillLinearLayoutManager;
import com.ralbenex.commont.widget.SuperTextView;
import com.ralbenex.commont.widget.slider.SliderCompat;
import com.ralbenex.commont.widget.slider.TextSliderCompat;
import com.ralbenex.fu.R;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;

import org.jetbrains.annotations.Nullable;

import unnamed.BeautyCameraSettings;
import unnamed.BeautyEffectMapper;
import unnamed.BeautyItem;
import unnamed.BeautyParamStore;
import unnamed.BeautyParamsController;
import unnamed.Haptics;
import unnamed.ModelAttributes;
import unnamed.NonNull2;
import unnamed.SmoothScrollHelper;
import unnamed.VipManager;

/**
 * Acts as its own listener for slider values, touch tracking, thumb picks, item clicks and select
 * checks, so every registration in onViewReady passes this.
 */
@StabilityInferred(parameters = 0)
public final class FaceBeautyController extends InflatableViewController<LayoutBeautyBinding> implements SliderCompat.OnValueChangeListener, OnItemClickListener, SliderCompat.TouchTrackingListener, SliderCompat.OnPickActiveThumbListener, SelectAdapter.OnSelectListener {
    public static final int $stable = 8;

    /**
     * Item the slider currently edits; onValueChange does nothing while it is null.
     */
    @Nullable
    public FaceBeautyAdapter.FaceBeautyItem currentItem;

    /**
     * Reset confirmation dialog, built from the controller's context on first use.
     */
    @NonNull2
    public final Lazy abandonDialog$delegate;

    /**
     * Category bar adapter, created with its six titles on first access.
     */
    @NonNull2
    public final Lazy classificationAdapter$delegate;

    /**
     * Item decoration callback that spaces category edges, created on first use with this
     * controller.
     */
    @NonNull2
    public final Lazy spaceDecorationProvider$delegate;
    /**
     * Inclusive first and last item positions of the selected category, copied from ranges by
     * selectIndex; the scroll listener watches the views at these two positions.
     */
    public int rangeStart;
    public int rangeEnd;

    /**
     * Index of the selected category, used both into ranges and as the category bar position; it
     * starts at 0.
     */
    public int selectedIndex;

    /**
     * One inclusive Range per category in the order appendItems is called, which matches the title
     * order of the category bar, so a range index is also a bar position.
     */
    @NonNull2
    public final Lazy ranges$delegate;

    /**
     * Last item passed to setCurrentItem that is not bean-selectable; refresh reselects it after
     * rebinding.
     */
    @Nullable
    public FaceBeautyAdapter.FaceBeautyItem lastVisibleItem;

    public FaceBeautyController(@NonNull2 BeautyCameraFragment context2, int viewIdToHover) {
        super(context2, viewIdToHover);
        this.ranges$delegate = LazyKt.lazy(FaceBeautyController::ranges_delegate$lambda$0);
        this.abandonDialog$delegate = LazyKt.lazy(() -> abandonDialog_delegate$lambda$1(this));
        this.classificationAdapter$delegate = LazyKt.lazy(FaceBeautyController::classificationAdapter_delegate$lambda$2);
        this.spaceDecorationProvider$delegate = LazyKt.lazy(() -> spaceDecorationProvider_delegate$lambda$3(this));
    }

    public static ArrayList ranges_delegate$lambda$0() {
        // The capacity is only an initial size; the list grows to hold the six ranges appendItems
        // adds.
        return new ArrayList<Range<Integer>>(5);
    }

    public static FilterClassificationAdapter classificationAdapter_delegate$lambda$2() {
        // Order must stay in step with the appendItems calls in onViewReady, or bar positions and
        // range indices stop matching.
        List titles = CollectionsKt.mutableListOf(
                R.string.fu_face_face,
                R.string.fu_face_eye,
                R.string.fu_face_nose,
                R.string.fu_face_mouth,
                R.string.fun_face_eyebrow,
                com.ralbenex.beautycamera.R.string.bc_skin
        );
        return new FilterClassificationAdapter(titles);
    }

    public static AbandonEditingDialog abandonDialog_delegate$lambda$1(FaceBeautyController controller) {
        return new AbandonEditingDialog(controller.getContext());
    }

    private final SpaceItemPositionDecoration.PositionOffsetListener getSpaceDecorationProvider() {
        return (SpaceItemPositionDecoration.PositionOffsetListener) (this.spaceDecorationProvider$delegate.getValue());
    }

    public static RangeSpacingProvider spaceDecorationProvider_delegate$lambda$3(FaceBeautyController controller) {
        return new RangeSpacingProvider(controller);
    }

    private final AbandonEditingDialog getAbandonDialog() {
        return (AbandonEditingDialog) (this.abandonDialog$delegate.getValue());
    }

    /** A still open abandon dialog goes with the panel. */
    @Override
    public void onDestroy() {
        // isInitialized avoids building the dialog only to find it closed.
        if (abandonDialog$delegate.isInitialized() && getAbandonDialog().isShowing()) {
            getAbandonDialog().dismiss();
        }
    }

    @Override
    public void onVisibilityChanged(boolean visible) {
        ViewDataBinding viewDataBinding = getDataBinding();
        if (viewDataBinding != null) {
            View root = viewDataBinding.getRoot();
            if (root != null) {
                root.setEnabled(!visible);
            }
        }
    }

    @Override
    public void onBeforeHide() {
    }

    @Override
    public void onAfterShow() {
    }

    @Override
    public void onViewReady() {
        LayoutBeautyBinding binding = getDataBinding();
        if (binding == null) {
            return;
        }
        ArrayList<FaceBeautyAdapter.FaceBeautyItem> items = new ArrayList<>();
        int index = 0;

        // Each category occupies a consecutive range of positions in the item list
        index = appendItems(items, getFaceBeautyFactory().getFaceBeautyList(), index);
        index = appendItems(items, getFaceBeautyFactory().getEyeBeautyList(), index);
        index = appendItems(items, getFaceBeautyFactory().getNoseBeautyList(), index);
        index = appendItems(items, getFaceBeautyFactory().getMouthBeautyList(), index);
        index = appendItems(items, getFaceBeautyFactory().getEyebrowBeautyList(), index);
        // The returned start is not needed because skin is the last category.
        appendItems(items, getFaceBeautyFactory().getSkinBeautyList(), index);

        // On first setup selectedIndex is 0, so the window is the face category, for example
        // Range(0, 4) when five face items have stored values.
        this.rangeStart = ((Number) ((Range) getRanges().get(this.selectedIndex)).getLower()).intValue();
        this.rangeEnd = ((Number) ((Range) getRanges().get(this.selectedIndex)).getUpper()).intValue();

        TextSliderCompat textSliderCompat = binding.beautyIntensity;

        // Alpha 26 of 255 gives roughly a tenth-opaque white for the unfilled track.
        ColorStateList cl = ColorStateList.valueOf(Color.argb(26, 255, 255, 255));

        textSliderCompat.setTrackInactiveTintList(cl);
        binding.beautyIntensity.applyDefaultStyle();
        binding.beautyIntensity.setStepSize(1.0f);
        binding.beautyIntensity.setTickVisible(false);

        SuperTextView stvReset = binding.stvReset;
        BaseActivity.Companion.setClickListener(stvReset, (view) -> {
            onResetClick(this, binding, view);
        });

        binding.beautyIntensity.addOnValueChangeListener(this);

        RecyclerView recyclerView = binding.rvBeautifyFaceInnerFunctions;
        FaceBeautyAdapter faceBeautyAdapter = new FaceBeautyAdapter(getFaceBeautyFactory(), (List) items);
        faceBeautyAdapter.setOnItemClickListener((OnItemClickListener) this);
        faceBeautyAdapter.setOnSelectListener((SelectAdapter.OnSelectListener) this);
        recyclerView.setAdapter((RecyclerView.Adapter) faceBeautyAdapter);
        // Adds gaps at category boundaries using the ranges built above.
        recyclerView.addItemDecoration((RecyclerView.ItemDecoration) new SpaceItemPositionDecoration(getSpaceDecorationProvider()));

        this.setCurrentItem(CollectionsKt.firstOrNull(items));
        binding.beautyIntensity.addTouchTrackingListener(this);
        binding.beautyIntensity.setOnPickActiveThumbListener(this);

        // Switches the category once its range scrolls past the middle of the list
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                RecyclerView.LayoutManager layoutManager = binding.rvBeautifyFaceInnerFunctions.getLayoutManager();

                View childAt;
                if (layoutManager instanceof LinearLayoutManager) {
                    LinearLayoutManager linearLayoutManager = (LinearLayoutManager) layoutManager;

                    // With positive dx the list moves toward later items: once the right edge of
                    // the current category's last item passes left of the list centre, the next
                    // category is selected. findViewByPosition returns null for items not laid
                    // out, so nothing changes until that edge item is on screen.
                    if (dx > 0) {
                        childAt = linearLayoutManager.findViewByPosition(readRangeEnd(FaceBeautyController.this));
                        if (childAt == null) return;
                        if (childAt.getRight() < (float) binding.rvBeautifyFaceInnerFunctions.getWidth() / 2.0f) {
                            FaceBeautyController.this.moveToNextItem();
                        }
                    } else {
                        childAt = linearLayoutManager.findViewByPosition(readRangeStart(FaceBeautyController.this));
                        if (childAt == null) return;
                        if (childAt.getLeft() > (float) binding.rvBeautifyFaceInnerFunctions.getWidth() / 2.0f) {
                            FaceBeautyController.this.moveToPreviousItem();
                        }
                    }
                }
            }
        });
        final RecyclerView recyclerView1 = binding.rvBeautifyClassification;
        recyclerView1.setAdapter((RecyclerView.Adapter) getClassificationAdapter());

        // With six titles the factor is 1 / (6 - 0.5), about 0.18.
        recyclerView1.setLayoutManager((RecyclerView.LayoutManager) (new FillLinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false, 1.0f / (getClassificationAdapter().getData().size() - 0.5F))));

        getClassificationAdapter().setOnItemClickListener((OnItemClickListener) (new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
                // Tapping the already selected category does nothing, so no scroll restarts.
                if (position == accessClassificationAdapter(FaceBeautyController.this).getSelectedPosition()) {
                    return;
                }
                accessClassificationAdapter(FaceBeautyController.this).setSelectedPosition(position);
                // Passing true reports the new category path, unlike the scroll and item-click
                // paths.
                selectRangeFor(FaceBeautyController.this, position, true);
                // Scrolls the item list so the new category's first item sits at the start.
                refreshScrollPosition(FaceBeautyController.this);
                SmoothScrollHelper smoothScroller = SmoothScrollHelper.INSTANCE;
                RecyclerView rvBeautifyClassification = recyclerView1;
                smoothScroller.smoothScrollView(rvBeautifyClassification, position, 50f, null);
            }
        }));

        FaceBeautyAdapter.FaceBeautyItem faceBeautyItem = CollectionsKt.firstOrNull(items);
        if (null != faceBeautyItem) {
            // Maps the stored parameter into slider units: with min 0, max 1, a stored 0.3 and a
            // slider from 0 to 100 this gives 0.3 × 100 + 0 = 30.
            binding.beautyIntensity.setValue((float) ((getFaceBeautyFactory().getParamValue(faceBeautyItem.getFaceBeautyBean().getKey())
                    - faceBeautyItem.getData().getMinValue()) / (faceBeautyItem.getData().getMaxValue() - faceBeautyItem.getData().getMinValue())
                    * (binding.beautyIntensity.getValueTo() - binding.beautyIntensity.getValueFrom()) + binding.beautyIntensity.getValueFrom()));
        }

        // Records the path for the initial category.
        reportSelectedItem();
    }

    public final FilterClassificationAdapter getClassificationAdapter() {
        return (FilterClassificationAdapter) (this.classificationAdapter$delegate.getValue());
    }

    public static final FilterClassificationAdapter accessClassificationAdapter(FaceBeautyController controller) {
        return controller.getClassificationAdapter();
    }

    /**
     * Registers the position range of a category and appends its items that have stored values.
     * Returns the start index of the next category.
     */
    public final int appendItems(ArrayList<FaceBeautyAdapter.FaceBeautyItem> items, List<BeautyItem> sourceItems, int categoryStartIndex) {
        List rangesList = getRanges();
        Iterable<BeautyItem> sources = (Iterable<BeautyItem>) sourceItems;
        ArrayList mapped = new ArrayList();
        for (Iterator<BeautyItem> iterator2 = sources.iterator(); iterator2.hasNext(); ) {
            BeautyItem beautyItem = iterator2.next();
            // Items whose key has no entry in the beauty values map are skipped, so a category can
            // hold fewer items than its source list.
            ModelAttributes attributes = getFaceBeautyFactory().getBeautyValues().get(beautyItem.getKey());
            FaceBeautyAdapter.FaceBeautyItem item = attributes != null ? new FaceBeautyAdapter.FaceBeautyItem(beautyItem, attributes, true) : null;
            if (item != null) {
                mapped.add(item);
            }
        }
        items.addAll((Collection) mapped);
        // Inclusive bounds: a start of 0 with five items gives Range(0, 4), and the next category
        // starts at 5.
        Range rangeWindow = Range.create(categoryStartIndex, (categoryStartIndex + mapped.size()) - 1);
        rangesList.add(rangeWindow);
        return categoryStartIndex + mapped.size();
    }

    /**
     * Bit 2 of the mask replaces the flag with false; every call in this class passes 2, so those
     * selections never report the category path.
     */
    public static boolean selectIndexWithDefaults(FaceBeautyController faceBeautyController, int i, boolean z, int i2, Object obj) {
        if ((i2 & 2) != 0) {
            z = false;
        }
        return faceBeautyController.selectIndex(i, z);
    }

    /**
     * Returns false with no change when the target is already selected, which callers use to skip
     * resyncing the bar; targetIndex must be a valid range index or get throws.
     */
    public final boolean selectIndex(int targetIndex, boolean notify) {
        if (this.selectedIndex == targetIndex) {
            return false;
        }
        Range range = (Range) getRanges().get(targetIndex);
        this.rangeStart = ((Number) range.getLower()).intValue();
        this.rangeEnd = ((Number) range.getUpper()).intValue();
        this.selectedIndex = targetIndex;
        // Only the category-bar tap passes true, which records the path for the new category.
        if (notify) {
            reportSelectedItem();
            return true;
        }
        return true;
    }

    /**
     * Static bridge for the anonymous bar listener in onViewReady.
     */
    public static final boolean selectRangeFor(FaceBeautyController controller, int targetIndex, boolean z) {
        return controller.selectIndex(targetIndex, z);
    }

    /**
     * Stops at the last category; otherwise moves forward one category and moves the bar's
     * highlight and scroll position to match.
     */
    private final void moveToNextItem() {
        if (this.selectedIndex != getRanges().size() - 1 && selectIndexWithDefaults(this, this.selectedIndex + 1, false, 2, null)) {
            LayoutBeautyBinding binding = getDataBinding();
            if (null == binding) {
                return;
            }

            RecyclerView.Adapter adapter = binding.rvBeautifyClassification.getAdapter();
            FilterClassificationAdapter classificationAdapter = null;
            if (adapter instanceof FilterClassificationAdapter) {
                classificationAdapter = (FilterClassificationAdapter) adapter;
            }
            if (classificationAdapter != null) {
                classificationAdapter.setSelectedPosition(this.selectedIndex);
            }
            SmoothScrollHelper smoothScroller = SmoothScrollHelper.INSTANCE;
            RecyclerView recyclerView = binding.rvBeautifyClassification;

            smoothScroller.smoothScrollView(recyclerView, this.selectedIndex, 50f, null);
        }
    }

    /**
     * Mirror of moveToNextItem: stops at category 0, otherwise steps back one and syncs the bar.
     */
    private final void moveToPreviousItem() {
        int selectedIndex = this.selectedIndex;
        if (selectedIndex == 0) {
            return;
        }
        if (selectIndexWithDefaults(this, this.selectedIndex - 1, false, 2, null)) {
            LayoutBeautyBinding binding = getDataBinding();
            if (null == binding) {
                return;
            }

            RecyclerView.Adapter adapter = binding.rvBeautifyClassification.getAdapter();
            FilterClassificationAdapter classificationAdapter = null;
            if (adapter instanceof FilterClassificationAdapter) {
                classificationAdapter = (FilterClassificationAdapter) adapter;
            }
            if (null != classificationAdapter) {
                classificationAdapter.setSelectedPosition(this.selectedIndex);
            }

            SmoothScrollHelper smoothScroller = SmoothScrollHelper.INSTANCE;
            RecyclerView recyclerView = binding.rvBeautifyClassification;

            smoothScroller.smoothScrollView(recyclerView, this.selectedIndex, 50f, null);
        }
    }

    /**
     * Static bridge used by the anonymous scroll listener to read the current window.
     */
    public static final int readRangeStart(FaceBeautyController controller) {
        return controller.rangeStart;
    }

    public static final List readRanges(FaceBeautyController controller) {
        return controller.getRanges();
    }

    public static final int readRangeEnd(FaceBeautyController controller) {
        return controller.rangeEnd;
    }

    public static final void scrollNextFromEdge(FaceBeautyController controller) {
        controller.moveToNextItem();
    }

    public static final void scrollPreviousFromEdge(FaceBeautyController controller) {
        controller.moveToPreviousItem();
    }

    /**
     * Brings the first item of the selected category to the start of the item list; returns early
     * before the view is inflated.
     */
    private final void scrollToSelected() {
        LayoutBeautyBinding binding = getDataBinding();
        if (null == binding) {
            return;
        }
        SmoothScrollHelper smoothScroller = SmoothScrollHelper.INSTANCE;
        RecyclerView recyclerView = binding.rvBeautifyFaceInnerFunctions;

        int rangeStart = this.rangeStart;
        smoothScroller.smoothScrollViewToStart(recyclerView, rangeStart, 50f);
    }

    public static final void refreshScrollPosition(FaceBeautyController controller) {
        controller.scrollToSelected();
    }

    public final List<Range<Integer>> getRanges() {
        return (List) (this.ranges$delegate.getValue());
    }

    /**
     * Passing null clears currentItem but leaves lastVisibleItem as it was.
     */
    public final void setCurrentItem(FaceBeautyAdapter.FaceBeautyItem item) {
        this.currentItem = item;
        if (null != item && !item.isBeanSelectable()) {
            this.lastVisibleItem = item;
        }
    }

    /**
     * Refuses item selection while a slider drag holds the lock.
     */
    @Override
    public boolean canSelect(int index) {
        return !getViewModel().isLocked();
    }

    @Override
    public boolean interceptSelect(int index) {
        return SelectAdapter.OnSelectListener.super.interceptSelect(index);
    }

    @Override
    public int getStubIdRes() {
        return com.ralbenex.beautycamera.R.id.include_beauty_stub;
    }

    @Override
    public int getViewIdRes() {
        return com.ralbenex.beautycamera.R.id.include_beauty;
    }

    /**
     * Rebinds every item view, then reselects the remembered item, scrolls to it and moves the
     * category to the one holding it. If that item is no longer in the data, indexOf gives -1, no
     * range contains it and indexOfRange keeps the current category. Finally the slider is
     * reconfigured for currentItem.
     */
    @SuppressLint("NotifyDataSetChanged")
    public void refresh() {
        LayoutBeautyBinding binding = getDataBinding();
        if (binding != null) {
            RecyclerView.Adapter adapter = binding.rvBeautifyFaceInnerFunctions.getAdapter();
            FaceBeautyAdapter faceAdapter = null;
            if (adapter instanceof FaceBeautyAdapter) {
                faceAdapter = (FaceBeautyAdapter) adapter;
            }
            if (faceAdapter != null) {
                faceAdapter.notifyDataSetChanged();
                FaceBeautyAdapter.FaceBeautyItem lastItem = this.lastVisibleItem;
                if (lastItem != null) {
                    setCurrentItem(lastItem);
                    int indexOf = faceAdapter.getData().indexOf(lastItem);
                    faceAdapter.selectPosition(indexOf);
                    binding.rvBeautifyFaceInnerFunctions.smoothScrollToPosition(indexOf);
                    if (selectIndexWithDefaults(this, indexOfRange(indexOf), false, 2, null)) {
                        getClassificationAdapter().setSelectedPosition(this.selectedIndex);
                        SmoothScrollHelper.INSTANCE.smoothScrollView(binding.rvBeautifyClassification, this.selectedIndex, 50f, null);
                    }
                }
                FaceBeautyAdapter.FaceBeautyItem item = this.currentItem;
                if (item != null) {
                    // Items whose standard equals their minimum get a one-sided 0..100 slider with
                    // no balance point (NaN); others get values -50..50, shown as -100..100 and
                    // balanced at 0.
                    if (item.getData().getStandard() == item.getData().getMinValue()) {
                        binding.beautyIntensity.setValueRange(0.0f, 100.0f);
                        binding.beautyIntensity.setShowRange(0.0f, 100.0f);
                        binding.beautyIntensity.setBalanceProgress(Float.NaN);
                    } else {
                        binding.beautyIntensity.setValueRange(-50.0f, 50.0f);
                        binding.beautyIntensity.setShowRange(-100.0f, 100.0f);
                        binding.beautyIntensity.setBalanceProgress(0.0f);
                    }
                    updateSliderValue(item);
                }
            }
        }
    }

    /**
     * Returns early while a slider drag holds the lock. On confirm it clears the stored
     * parameters, resyncs the factory's values for the current VIP state, selects the first item
     * and category 0, reconfigures the slider and resets the adapter's first flags, which
     * onItemClick checks.
     */
    public static final void onResetClick(FaceBeautyController controller, final LayoutBeautyBinding binding, View view) {
        if (controller.getViewModel().isLocked()) {
            return;
        }
        controller.getAbandonDialog().withOnConfirm(() -> {
            BeautyParamStore.reset(BeautyParamsController.config);
            controller.getFaceBeautyFactory().syncBeautyValues(VipManager.Companion.getInstance().isVip());

            RecyclerView.Adapter adapter = binding.rvBeautifyFaceInnerFunctions.getAdapter();

            FaceBeautyAdapter faceAdapter = null;
            if (adapter instanceof FaceBeautyAdapter) {
                faceAdapter = (FaceBeautyAdapter) adapter;
            }
            if (null != faceAdapter) {
                faceAdapter.selectPosition(0);
                controller.setCurrentItem(faceAdapter.getSelectedItem());
            }

            binding.rvBeautifyFaceInnerFunctions.smoothScrollToPosition(0);
            // Category 0 is selected without reporting the path.
            selectIndexWithDefaults(controller, 0, false, 2, null);
            FaceBeautyAdapter.FaceBeautyItem item = controller.currentItem;
            if (null != item) {
                // Same slider setup rule as in refresh.
                if (item.getData().getStandard() == item.getData().getMinValue()) {
                    binding.beautyIntensity.setValueRange(0.0f, 100.0f);
                    binding.beautyIntensity.setShowRange(0.0f, 100.0f);
                    binding.beautyIntensity.setBalanceProgress(Float.NaN);
                } else {
                    binding.beautyIntensity.setValueRange(-50.0f, 50.0f);
                    binding.beautyIntensity.setShowRange(-100.0f, 100.0f);
                    binding.beautyIntensity.setBalanceProgress(0.0f);
                }
                controller.updateSliderValue(item);
            }
            RecyclerView.Adapter adapter3 = binding.rvBeautifyFaceInnerFunctions.getAdapter();
            FaceBeautyAdapter innerAdapter = null;
            if (adapter3 instanceof FaceBeautyAdapter) {
                innerAdapter = (FaceBeautyAdapter) adapter3;
            }

            if (null != innerAdapter) {
                innerAdapter.resetFirstFlags();
            }
            controller.pausePreview();
            return Unit.INSTANCE;
        }).show();
    }

    /**
     * Category indices 0 to 5 map to fixed labels. Any other index records a null path.
     */
    public final void reportSelectedItem() {
        String label = null;
        switch (this.selectedIndex) {
            case 0:
                label = "面部";
                break;
            case 1:
                label = "眼睛";
                break;
            case 2:
                label = "鼻子";
                break;
            case 3:
                label = "嘴巴";
                break;
            case 4:
                label = "眉毛";
                break;
            case 5:
                label = "美肤";
                break;
            default:
                label = null;
                break;
        }
        BeautyCameraSettings.INSTANCE.setPendingPath(label);
    }

    @Override
    public void onItemClick(@NonNull2 BaseQuickAdapter<?, ?> adapter, @NonNull2 View view, int position) {

        LayoutBeautyBinding binding = getDataBinding();

        if (null == binding) return;

        RecyclerView.Adapter adapter2 = adapter;

        // Only clicks from the item list are handled: the clicked item scrolls into view, the
        // category follows the range holding it, its label becomes the applied path, and it
        // becomes the item the slider edits.
        if (adapter2 instanceof FaceBeautyAdapter) {
            SmoothScrollHelper.INSTANCE.smoothScrollView(binding.rvBeautifyFaceInnerFunctions, position, 100f, null);
            // indexOfRange falls back to the current category, so selectIndex then returns false
            // and the bar is left as it is.
            if (selectIndexWithDefaults(this, indexOfRange(position), false, 2, null)) {
                getClassificationAdapter().setSelectedPosition(this.selectedIndex);
                SmoothScrollHelper.INSTANCE.smoothScrollView(binding.rvBeautifyClassification, this.selectedIndex, 50f, null);
            }
            FaceBeautyAdapter.FaceBeautyItem item = ((FaceBeautyAdapter) adapter).getItem(position);

            // The label comes from the item's key, not from the category.
            BeautyCameraSettings.INSTANCE.applyPendingPath(BeautyEffectMapper.INSTANCE.keyToLabel(item.getFaceBeautyBean().getKey()));

            this.setCurrentItem(item);
            if (item.getData().getStandard() == item.getData().getMinValue()) {
                binding.beautyIntensity.setValueRange(0.0f, 100.0f);
                binding.beautyIntensity.setShowRange(0.0f, 100.0f);
                binding.beautyIntensity.setBalanceProgress(Float.NaN);
            } else {
                binding.beautyIntensity.setValueRange(-50.0f, 50.0f);
                binding.beautyIntensity.setShowRange(-100.0f, 100.0f);
                binding.beautyIntensity.setBalanceProgress(0.0f);
            }

            // First selection of the item starts it at the middle value
            if (item.isBeanSelectable() && item.getFirst()) {
                TextSliderCompat slider = binding.beautyIntensity;

                slider.setShowValue(50.0f);
                // If the slider then reads 50 on a 0..100 range, an item with min 0 and max 1 is
                // stored as 0.5.
                double v = (slider.getValue() - slider.getValueFrom()) / (slider.getValueTo() - slider.getValueFrom())
                        * (item.getData().getMaxValue() - item.getData().getMinValue()) + item.getData().getMinValue();

                getFaceBeautyFactory().setParamValue(item.getFaceBeautyBean().getKey(), v);
                ((FaceBeautyAdapter) adapter).refreshCurrentItem();

                this.pausePreview();
            }
            // Cleared after every click, so the middle default applies only on the first click
            // until the flags are reset.
            item.setFirst(false);
            // Moves the thumb to the item's stored value, undoing any range change above.
            this.updateSliderValue(item);
        }
    }

    /**
     * Returns the index of the category range containing the given position, or the current category.
     */
    public final int indexOfRange(int targetIndex) {
        Iterable ranges = (Iterable) getRanges();

        int index = 0;
        Iterator it = ranges.iterator();

        while (it.hasNext()) {
            Object range = it.next();
            int nextIndex = index + 1;
            // Guards the running counter against int overflow before it is used as an index.
            if (index < 0) {
                CollectionsKt.throwIndexOverflow();
            }

            if (((Range) range).contains(Integer.valueOf(targetIndex))) {
                return index;
            }
            index = nextIndex;
        }
        // Reached for a position outside every range, such as -1.
        return this.selectedIndex;
    }

    /**
     * Blocks picking a thumb while another drag holds the lock.
     */
    @Override
    public boolean canPickThumb(@NonNull2 SliderCompat slider) {
        return !getViewModel().isLocked();
    }

    /**
     * The lock stays held until onStopTrackingTouch, so item selection and reset wait for the drag
     * to end.
     */
    @Override
    public void onStartTrackingTouch(@NonNull2 SliderCompat slider) {
        getViewModel().lock();
    }

    @Override
    public void onStopTrackingTouch(@NonNull2 SliderCompat slider) {
        // Updates the edited item's row, then releases the lock and pauses the preview.
        RecyclerView innerList;

        LayoutBeautyBinding binding = getDataBinding();
        if (binding != null) {
            innerList = binding.rvBeautifyFaceInnerFunctions;
        } else {
            innerList = null;
        }

        RecyclerView.Adapter it = innerList != null ? innerList.getAdapter() : null;

        FaceBeautyAdapter faceAdapter = null;
        if (it instanceof FaceBeautyAdapter) {
            faceAdapter = (FaceBeautyAdapter) it;
        }
        if (faceAdapter != null) {
            faceAdapter.refreshCurrentItem();
        }

        getViewModel().unlock();

        this.pausePreview();
    }

    @Override
    public void onValueChange(@NonNull2 SliderCompat slider, float value, boolean fromUser) {
        // Changes made in code are ignored; only user drags write the parameter.
        if (fromUser) {

            FaceBeautyAdapter.FaceBeautyItem faceBeautyItem = this.currentItem;

            if (null != faceBeautyItem) {
                // Inverse of updateSliderValue: 20 on a -50..50 slider with min 0 and max 1 gives
                // (70 / 100) × 1 + 0 = 0.7.
                double realValue = (value - slider.getValueFrom()) / (slider.getValueTo() - slider.getValueFrom())
                        * (faceBeautyItem.getData().getMaxValue() - faceBeautyItem.getData().getMinValue()) + faceBeautyItem.getData().getMinValue();
                // Vibrates when the thumb reaches either end of the slider.
                if (slider.getValueFrom() == value || slider.getValueTo() == value) {
                    Haptics.vibrate(100L);
                }

                getFaceBeautyFactory().setParamValue(faceBeautyItem.getFaceBeautyBean().getKey(), realValue);
            }
        }
    }

    /**
     * Same linear mapping as the initial value in onViewReady; returns quietly before the view is
     * inflated.
     */
    public final void updateSliderValue(FaceBeautyAdapter.FaceBeautyItem item) {
        LayoutBeautyBinding binding = this.getDataBinding();
        if (null == binding) {
            return;
        }

        binding.beautyIntensity.setValue((float) ((getFaceBeautyFactory().getParamValue(item.getFaceBeautyBean().getKey()) - item.getData().getMinValue()) / (item.getData().getMaxValue() - item.getData().getMinValue())
                * (binding.beautyIntensity.getValueTo() - binding.beautyIntensity.getValueFrom()) + binding.beautyIntensity.getValueFrom()));
    }
}
