/*
 * Draws a horizontally scrolling lazy row whose items can be reordered by dragging. LazyDragRow
 * fills in defaults for arguments flagged as omitted, remembers a ComposeLazyListDragHelper keyed
 * on the list state and key source, and gets both the ReorderableLazyListState and the current
 * item list from it. It wraps the caller's modifier with the reorderable and pointer-drag
 * modifiers, remembers a list-content lambda that hands scope, items and state to the caller's
 * content through LazyDragRow$emitItems, and passes all of it to OverscrollLazyRow. After each
 * pass it registers LazyDragRow$recompose so the runtime can run it again with the values it just
 * resolved.
 */
package com.ralbenex.commont.reorderable;

import androidx.compose.foundation.gestures.FlingBehavior;
import androidx.compose.foundation.gestures.ScrollableDefaults;
import androidx.compose.foundation.layout.Arrangement;
import androidx.compose.foundation.layout.BoxScope;
import androidx.compose.foundation.layout.PaddingKt;
import androidx.compose.foundation.layout.PaddingValues;
import androidx.compose.foundation.lazy.LazyListScope;
import androidx.compose.foundation.lazy.LazyListState;
import androidx.compose.foundation.lazy.LazyListStateKt;
import androidx.compose.runtime.Composable;
import androidx.compose.runtime.ComposableTarget;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerKt;
import androidx.compose.runtime.RecomposeScopeImplKt;
import androidx.compose.runtime.ScopeUpdateScope;
import androidx.compose.ui.Alignment;
import androidx.compose.ui.Modifier;
import androidx.compose.ui.unit.Constraints;
import androidx.compose.ui.unit.Dp;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function3;
import kotlin.jvm.functions.Function4;

import org.jetbrains.annotations.Nullable;

import unnamed.ComposeLazyListDragHelperSingletons;
import unnamed.DragGestures;
import unnamed.GestureModifiers;
import unnamed.NonNull2;
import unnamed.OverscrollLazyRowKt;
import unnamed.ReorderableLazyListState;

public final class LazyDragRowKt {

    /* 通过调用方的 content 为列表生成条目。 */
    public static Unit LazyDragRow$emitItems(Function3 content, List items, ReorderableLazyListState reorderableLazyListState, LazyListScope lazyListScope) {
        // getClass() throws NullPointerException at once if the scope is null, before content
        // runs.
        lazyListScope.getClass();
        content.invoke(lazyListScope, items, reorderableLazyListState);
        return Unit.INSTANCE;
    }

    /* 重组时以原参数重新调用 LazyDragRow。 */
    public static Unit LazyDragRow$recompose(Modifier modifier, LazyListState lazyListState, PaddingValues paddingValues,
            boolean reverseLayout, Arrangement.Horizontal horizontal, Alignment.Vertical vertical,
            FlingBehavior flingBehavior, boolean userScrollEnabled, ComposeLazyListDragHelper.ItemKeySource itemKeySource,
            ComposeLazyListDragHelper composeLazyListDragHelper, ReorderableLazyListState reorderableLazyListState,
            Function3 content, int changed, int changed1, int defaultFlags, Composer composer, int force) {
        // OR-ing 1 into changed sets the force bit, so the rerun takes the branch that reuses
        // these already-resolved defaults instead of computing them again.
        LazyDragRow(modifier, lazyListState, paddingValues, reverseLayout, horizontal, vertical, flingBehavior,
                userScrollEnabled, itemKeySource, composeLazyListDragHelper, reorderableLazyListState, content, composer,
                RecomposeScopeImplKt.updateChangedFlags(changed | 1), RecomposeScopeImplKt.updateChangedFlags(changed1),
                defaultFlags);
        return Unit.INSTANCE;
    }

    /**
     * Each parameter owns a 3-bit slot in changed, and a changed1 slot for the last two, above a
     * force bit at bit 0; a slot value of 4 means changed and 2 means unchanged. defaultFlags bit
     * 1 marks lazyListState as omitted, then 0x4 padding, 0x8 reverseLayout, 0x10 horizontal, 0x20
     * vertical, 0x40 fling, 0x80 userScrollEnabled, 0x200 helper and 0x400 reorderable state.
     */
    @Composable
    @ComposableTarget(applier = "androidx.compose.ui.UiComposable")
    public static final <T> void LazyDragRow(@NonNull2 Modifier modifier, @Nullable LazyListState lazyListState,
            @Nullable PaddingValues paddingValues, boolean reverseLayout, @Nullable Arrangement.Horizontal horizontal,
            @Nullable Alignment.Vertical vertical, @Nullable FlingBehavior flingBehavior, boolean userScrollEnabled,
            @NonNull2 ComposeLazyListDragHelper.ItemKeySource<T> itemKeySource,
            @Nullable ComposeLazyListDragHelper<T> composeLazyListDragHelper,
            @Nullable ReorderableLazyListState reorderableLazyListState,
            @NonNull2 Function3<? super LazyListScope, ? super List<? extends T>, ? super ReorderableLazyListState, Unit> content,
            @Nullable Composer composer, int changed, int changed1, int defaultFlags) {
        // dirty begins as the caller's flags and gains a value for each slot the caller left at
        // zero.
        int dirty = changed;
        modifier.getClass();
        itemKeySource.getClass();
        content.getClass();
        Composer startRestartGroup = composer.startRestartGroup(-1683543935);
        // The modifier has no default, so when its slot is zero the composer compares it and
        // records 4 or 2.
        if ((changed & 6) == 0) {
            dirty = (startRestartGroup.changed(modifier) ? 4 : 2) | changed;
        }
        LazyListState lazyListState2;
        // An omitted state is recorded as unchanged (16) without comparing, because a remembered
        // state replaces it below.
        if ((changed & 0x30) == 0) {
            int stateFlag;
            if ((defaultFlags & 2) == 0) {
                lazyListState2 = lazyListState;
                if (startRestartGroup.changed(lazyListState)) {
                    stateFlag = 32;
                } else {
                    stateFlag = 16;
                }
            } else {
                lazyListState2 = lazyListState;
                stateFlag = 16;
            }
            dirty |= stateFlag;
        } else {
            lazyListState2 = lazyListState;
        }
        int paddingDefault = defaultFlags & 4;
        PaddingValues paddingValues2;
        if (paddingDefault != 0) {
            // 0x180 sets both bits of the padding slot, marking an omitted value as static.
            dirty |= 0x180;
            paddingValues2 = paddingValues;
        } else if ((changed & 0x180) == 0) {
            paddingValues2 = paddingValues;
            dirty |= startRestartGroup.changed(paddingValues) ? 256 : 128;
        } else {
            paddingValues2 = paddingValues;
        }
        int reverseDefault = defaultFlags & 8;
        if (reverseDefault != 0) {
            dirty |= 0xc00;
        } else if ((changed & 0xc00) == 0) {
            dirty |= startRestartGroup.changed(reverseLayout) ? 2048 : 1024;
        }
        Arrangement.Horizontal horizontal2;
        if ((changed & 0x6000) == 0) {
            int horizontalFlag;
            if ((defaultFlags & 0x10) == 0) {
                horizontal2 = horizontal;
                if (startRestartGroup.changed(horizontal)) {
                    horizontalFlag = 16384;
                } else {
                    horizontalFlag = 8192;
                }
            } else {
                horizontal2 = horizontal;
                horizontalFlag = 8192;
            }
            dirty |= horizontalFlag;
        } else {
            horizontal2 = horizontal;
        }
        int verticalDefault = defaultFlags & 0x20;
        Alignment.Vertical vertical2;
        if (verticalDefault != 0) {
            dirty |= 0x30000;
            vertical2 = vertical;
        } else {
            vertical2 = vertical;
            if ((changed & 0x30000) == 0) {
                dirty |= startRestartGroup.changed(vertical) ? 131072 : 65536;
            }
        }
        if ((changed & 0x180000) == 0) {
            dirty |= (defaultFlags & 0x40) == 0 && startRestartGroup.changed(flingBehavior) ? 1048576 : 524288;
        }
        int scrollDefault = defaultFlags & 0x80;
        if (scrollDefault != 0) {
            dirty |= 0xc00000;
        } else if ((changed & 0xc00000) == 0) {
            dirty |= startRestartGroup.changed(userScrollEnabled) ? 8388608 : 4194304;
        }
        if ((changed & 0x6000000) == 0) {
            // Bit 0x8000000 in the caller's slot selects changedInstance, an identity comparison,
            // over changed.
            dirty |= ((changed & 0x8000000) == 0 ? startRestartGroup.changed(itemKeySource) : startRestartGroup.changedInstance(itemKeySource)) ? 67108864 : 33554432;
        }
        if ((changed & 0x30000000) == 0) {
            // An omitted helper is recorded as unchanged (268435456), since it is remembered
            // below.
            dirty |= (defaultFlags & 0x200) == 0 && startRestartGroup.changedInstance(composeLazyListDragHelper) ? 536870912 : 268435456;
        }
        int dirty1;
        if ((changed1 & 6) == 0) {
            // dirty1 holds the reorderable state in bits 1-3 and content in bits 4-6.
            dirty1 = changed1 | ((defaultFlags & 0x400) == 0 && startRestartGroup.changedInstance(reorderableLazyListState) ? 4 : 2);
        } else {
            dirty1 = changed1;
        }
        if ((changed1 & 0x30) == 0) {
            dirty1 |= startRestartGroup.changedInstance(content) ? 32 : 16;
        }
        ComposeLazyListDragHelper<T> composeLazyListDragHelper2;
        ReorderableLazyListState reorderableLazyListState2;
        FlingBehavior flingBehavior2;
        // 306783378 is 0x12492492, the unchanged value in all ten slots of dirty, and 18 is the
        // same for both slots of dirty1; the body runs unless every argument reads as unchanged,
        // and dirty & 1 forces it to run.
        if (startRestartGroup.shouldExecute((dirty & 0x12492493) != 306783378 || (dirty1 & 0x13) != 18, dirty & 1)) {
            startRestartGroup.startDefaults();
            // On a forced rerun whose defaults are still valid, the passed values are the ones
            // resolved earlier, so the defaults group is skipped and only the slots of defaulted
            // parameters are cleared.
            if ((changed & 1) != 0 && !startRestartGroup.getDefaultsInvalid()) {
                startRestartGroup.skipToGroupEnd();
                if ((defaultFlags & 2) != 0) {
                    dirty &= ~0x70;
                }
                if ((defaultFlags & 0x10) != 0) {
                    dirty &= ~0xe000;
                }
                if ((defaultFlags & 0x40) != 0) {
                    dirty &= ~0x380000;
                }
                if ((defaultFlags & 0x200) != 0) {
                    dirty &= 0x8fffffff;
                }
                flingBehavior2 = flingBehavior;
                composeLazyListDragHelper2 = composeLazyListDragHelper;
                dirty1 = (defaultFlags & 0x400) != 0 ? dirty1 & ~0xe : dirty1;
                reorderableLazyListState2 = reorderableLazyListState;
            } else {
                if ((defaultFlags & 2) != 0) {
                    // A fresh state starts at the first item with zero offset.
                    lazyListState2 = LazyListStateKt.rememberLazyListState(0, 0, startRestartGroup, 0, 3);
                    dirty &= ~0x70;
                }
                paddingValues2 = paddingDefault != 0 ? PaddingKt.PaddingValues_0680j_4(Dp.constructor_impl(0.0F)) : paddingValues2;
                if (reverseDefault != 0) {
                    reverseLayout = false;
                }
                if ((defaultFlags & 0x10) != 0) {
                    Arrangement arrangement = Arrangement.INSTANCE;
                    // The default arrangement follows reverseLayout, which may be the caller's
                    // true even when this arrangement is defaulted: start when false, end when
                    // true.
                    if (!reverseLayout) {
                        horizontal2 = arrangement.getStart();
                    } else {
                        horizontal2 = arrangement.getEnd();
                    }
                    dirty &= ~0xe000;
                }
                if (verticalDefault != 0) {
                    vertical2 = Alignment.Companion.getTop();
                }
                if ((defaultFlags & 0x40) != 0) {
                    flingBehavior2 = ScrollableDefaults.INSTANCE.flingBehavior(startRestartGroup, ScrollableDefaults.$stable);
                    dirty &= ~0x380000;
                } else {
                    flingBehavior2 = flingBehavior;
                }
                userScrollEnabled = scrollDefault != 0 ? true : userScrollEnabled;
                if ((defaultFlags & 0x200) != 0) {
                    // 以 lazyListState 和 itemKeySource 为键记住默认的 helper
                    int stateChanged = ((dirty & 0x70) ^ 0x30) > 32 && startRestartGroup.changed(lazyListState2) || (dirty & 0x30) == 32 ? 1 : 0;
                    // The key source counts as changed when its slot reads exactly 0x4000000 or
                    // when bit 0x8000000 is set and the composer reports a change; either key
                    // change, or a first composition, builds a new helper.
                    int keysChanged = ((dirty & 0xe000000) != 67108864 && ((dirty & 0x8000000) == 0 || !startRestartGroup.changed(itemKeySource)) ? 0 : 1)
                            | stateChanged;
                    Object rememberedValue = startRestartGroup.rememberedValue();
                    if (keysChanged != 0 || rememberedValue == Composer.Companion.getEmpty()) {
                        rememberedValue = new ComposeLazyListDragHelper<>(itemKeySource);
                        startRestartGroup.updateRememberedValue(rememberedValue);
                    }
                    composeLazyListDragHelper2 = (ComposeLazyListDragHelper<T>) rememberedValue;
                    dirty &= 0x8fffffff;
                } else {
                    composeLazyListDragHelper2 = composeLazyListDragHelper;
                }
                if ((defaultFlags & 0x400) != 0) {
                    // The packed flags move the list-state slot from bits 4-6 to bits 1-3 and the
                    // helper slot from bits 28-30 to bits 4-6, in the callee's slot order.
                    reorderableLazyListState2 = composeLazyListDragHelper2.rememberReorderableState(lazyListState2, startRestartGroup, dirty >> 3 & 0xe | dirty >> 24 & 0x70, 0);
                    dirty1 &= ~0xe;
                } else {
                    reorderableLazyListState2 = reorderableLazyListState;
                }
            }
            startRestartGroup.endDefaults();
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventStart(-1683543935, dirty, dirty1,
                        "com.ralbenex.commont.reorderable.LazyDragRow (ComposeLazyListDragHelper.kt:124)");
            }
            // dirty >> 27 & 0xe moves the helper slot from bits 28-30 down to bits 1-3.
            List items = composeLazyListDragHelper2.rememberItems(startRestartGroup, dirty >> 27 & 0xe);
            // The caller's modifier gets the reorderable modifier first, and the pointer-drag
            // modifier wraps the result, both bound to the same state.
            Modifier dragModifier = DragGestures.pointerDragModifier(GestureModifiers.reorderable(modifier, reorderableLazyListState2), reorderableLazyListState2);
            // 100 dp is passed to OverscrollLazyRow together with the leading and trailing
            // overscroll contents.
            float overscrollDistance = Dp.constructor_impl(100.0F);
            ComposeLazyListDragHelperSingletons singletons = ComposeLazyListDragHelperSingletons.INSTANCE;
            Function4<BoxScope, Constraints, Composer, Integer, Unit> leadingContent = singletons.getLeadingOverscrollContent();
            Function4<BoxScope, Constraints, Composer, Integer, Unit> trailingContent = singletons.getTrailingOverscrollContent();
            // Plain | instead of || makes both changedInstance calls run on every pass, keeping
            // the composer's recorded values in step; (dirty1 & 0x70) == 32 means content was
            // flagged as changed.
            boolean itemsChanged = (dirty1 & 0x70) == 32 | startRestartGroup.changedInstance(items)
                    | startRestartGroup.changedInstance(reorderableLazyListState2);
            Object rememberedValue = startRestartGroup.rememberedValue();
            if (itemsChanged || rememberedValue == Composer.Companion.getEmpty()) {
                // The lambda needs an effectively final copy, since reorderableLazyListState2 is
                // assigned on several paths.
                ReorderableLazyListState reorderableLazyListState3 = reorderableLazyListState2;
                rememberedValue = (Function1<LazyListScope, Unit>) lazyListScope -> LazyDragRow$emitItems(content, items, reorderableLazyListState3, lazyListScope);
                startRestartGroup.updateRememberedValue(rememberedValue);
            }
            Function1 listContent = (Function1) rememberedValue;
            // Shifting by 6 moves each slot two places up, because OverscrollLazyRow takes the
            // distance and a null after the list state; padding in bits 7-9, for example, lands in
            // bits 13-15 (0xe000).
            int shiftedDirty = dirty << 6;
            // 0x180 marks the constant distance as static, 54 marks both singleton contents static
            // while leaving listContent to be compared, and 8 flags the argument passed as null as
            // omitted.
            OverscrollLazyRowKt.OverscrollLazyRow(dragModifier, lazyListState2, overscrollDistance, null, paddingValues2, reverseLayout, horizontal2, vertical2, flingBehavior2, userScrollEnabled,
                    leadingContent, trailingContent, listContent, startRestartGroup,
                    dirty & 0x70 | 0x180 | 0xe000 & shiftedDirty | 0x70000 & shiftedDirty | 0x380000 & shiftedDirty | 0x1c00000 & shiftedDirty | shiftedDirty & 0xe000000
                    | shiftedDirty & 0x70000000, 54, 8);
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventEnd();
            }
        } else {
            // On a skip the incoming values stay as they are, so the restart lambda passes them
            // unchanged.
            startRestartGroup.skipToGroupEnd();
            composeLazyListDragHelper2 = composeLazyListDragHelper;
            flingBehavior2 = flingBehavior;
            reorderableLazyListState2 = reorderableLazyListState;
        }
        // endRestartGroup returns null when there is nothing to restart, and then no lambda is
        // registered.
        ScopeUpdateScope scopeUpdateScopeEndRestartGroup = startRestartGroup.endRestartGroup();
        if (scopeUpdateScopeEndRestartGroup != null) {
            // Effectively final copies are needed because these variables are reassigned above and
            // the lambda captures them.
            LazyListState restartState = lazyListState2;
            PaddingValues restartPadding = paddingValues2;
            boolean restartReverseLayout = reverseLayout;
            Arrangement.Horizontal restartHorizontal = horizontal2;
            Alignment.Vertical restartVertical = vertical2;
            FlingBehavior restartFlingBehavior = flingBehavior2;
            boolean restartUserScrollEnabled = userScrollEnabled;
            ComposeLazyListDragHelper<T> restartHelper = composeLazyListDragHelper2;
            ReorderableLazyListState restartReorderableState = reorderableLazyListState2;
            // The original changed and defaultFlags are passed on; together with the force bit
            // added in LazyDragRow$recompose, they make the rerun reuse the resolved values
            // captured here.
            scopeUpdateScopeEndRestartGroup.updateScope((composer2, force) -> LazyDragRow$recompose(modifier, restartState, restartPadding,
                    restartReverseLayout, restartHorizontal, restartVertical, restartFlingBehavior, restartUserScrollEnabled,
                    itemKeySource, restartHelper, restartReorderableState, content, changed, changed1, defaultFlags, composer2, force));
        }
    }
}
