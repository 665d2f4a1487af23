/*
 * Contract for building tab-indicator Modifiers. One is driven by a PagerState, one is offset to a
 * selected tab index, and one lets a caller measure the indicator against the current tab
 * positions. A static bridge and its DefaultsHelper wrapper fill in the default for followContent
 * before calling the implementation's tabIndicatorOffset.
 */
package unnamed;

import androidx.compose.foundation.pager.PagerState;
import androidx.compose.ui.Modifier;
import androidx.compose.ui.layout.Measurable;
import androidx.compose.ui.layout.MeasureResult;
import androidx.compose.ui.layout.MeasureScope;
import androidx.compose.ui.unit.Constraints;

import java.util.List;

import kotlin.jvm.functions.Function4;

public interface TabIndicatorModifiers {

    final class DefaultsHelper {
        public static Modifier tabIndicatorOffsetDefaults(
                TabIndicatorModifiers receiver,
                Modifier modifier,
                int selectedTabIndex,
                boolean followContent,
                int mask,
                Object ignored
        ) {
            // Forwards every argument unchanged, so all the behaviour lives in
            // applyTabIndicatorOffsetDefaults.
            return TabIndicatorModifiers.applyTabIndicatorOffsetDefaults(
                    receiver, modifier, selectedTabIndex, followContent, mask, ignored
            );
        }
    }

    @NonNull
    Modifier pagerTabIndicator(@NonNull Modifier modifier, @NonNull PagerState state);

    @NonNull
    Modifier tabIndicatorOffset(
            @NonNull Modifier modifier,
            int selectedTabIndex,
            boolean followContent
    );

    // Kotlin default-argument bridge for tabIndicatorOffset; bit 2 of the mask selects the
    // default (false) for followContent.
    static Modifier applyTabIndicatorOffsetDefaults(
            TabIndicatorModifiers self,
            Modifier modifier,
            int selectedTabIndex,
            boolean followContent,
            int maskOrUnused,
            Object ignored
    ) {
        // A non-null last argument is reported through ErrorReporter, and the method returns null
        // without calling tabIndicatorOffset.
        if (ignored != null) {
            ErrorReporter.reportUnsupported(
                    "Super calls with default arguments not supported in this target, function: tabIndicatorOffset"
            );
            return null;
        } else {
            // With mask 2, a passed followContent of true becomes false; with mask 0 the passed
            // value is kept. Bits other than 2 are ignored.
            boolean isTrailing = (maskOrUnused & 2) != 0;
            boolean effectiveFollow = isTrailing ? false : followContent;
            return self.tabIndicatorOffset(modifier, selectedTabIndex, effectiveFollow);
        }
    }


    /**
     * The lambda receives the measure scope, the indicator's measurable, its constraints and the
     * list of tab positions, and returns the measure result.
     */
    @NonNull
    Modifier tabIndicatorLayout(
            @NonNull Modifier modifier,
            @NonNull Function4<
                    ? super MeasureScope,
                    ? super Measurable,
                    ? super Constraints,
                    ? super List<TabPosition>,
                    ? extends MeasureResult
                    > indicatorAwareLayout
    );


}
