/*
 * Builds the hair colour options for a picker. getPresetsWithResources returns nine named presets
 * with drawable icons, followed by one PaletteColorBrush for each colour in an app resource array,
 * in array order, as a mutable list. getDefaultPresets returns a fixed list of eleven named
 * presets with icon id 0, adding white and black, which the nine resource-backed presets lack.
 */
package unnamed;

import android.content.Context;

import androidx.compose.ui.graphics.ColorKt;

import com.telsatec.aihair.R;

import java.util.Collection;
import java.util.List;

import kotlin.collections.CollectionsKt;

import org.jetbrains.annotations.NotNull;

public final class HairColorPresets {
   @NotNull
   public static final List<TimedIconSpec> getPresetsWithResources(@NotNull Context context) {
      // Entries repeat their colour as the fourth argument, the default. Pink supplies its own
      // fourth color instead.
      List baseList = CollectionsKt.mutableListOf(new TimedIconSpec[]{new TimedIconSpec("blone", ColorKt.Color(4288843617L),
            R.drawable.ic_hair_blone, ColorKt.Color(4288843617L)),
            new TimedIconSpec("ginger", ColorKt.Color(4294952819L), R.drawable.ic_hair_ginger, ColorKt.Color(4294952819L)),
            new TimedIconSpec("brown", ColorKt.Color(4289879333L), R.drawable.ic_hair_brown, ColorKt.Color(4289879333L)),
            new TimedIconSpec("grey", ColorKt.Color(4289572269L), R.drawable.ic_hair_grey, ColorKt.Color(4289572269L)),
            new TimedIconSpec("red", ColorKt.Color(4290451480L), R.drawable.ic_hair_red, ColorKt.Color(4290451480L)),
            new TimedIconSpec("green", ColorKt.Color(4282956136L), R.drawable.ic_hair_green, ColorKt.Color(4282956136L)),
            new TimedIconSpec("pink", ColorKt.Color(4294941859L), R.drawable.ic_hair_pink, ColorKt.Color(4286531158L)),
            new TimedIconSpec("blue", ColorKt.Color(4281958352L), R.drawable.ic_hair_blue, ColorKt.Color(4281958352L)),
            new TimedIconSpec("yellow", ColorKt.Color(4294963523L), R.drawable.ic_hair_yellow, ColorKt.Color(4294963523L))});
      // Each int in the array is wrapped by ColorKt.Color as an ARGB colour and appended after the
      // nine named presets; an empty array leaves only those nine.
      int[] colors = context.getResources().getIntArray(R.array.ai_hari_color_list);
      Collection collection = (Collection) baseList;

      for (int color : colors) {
         collection.add(new PaletteColorBrush(ColorKt.Color(color)));
      }

      return baseList;
   }

   @NotNull
   public static final List<TimedIconSpec> getDefaultPresets() {
      // Unlike the resource-backed list, pink repeats its own colour as the fourth argument here,
      // and every icon id is 0.
      return CollectionsKt.listOf(new TimedIconSpec[]{new TimedIconSpec("blone", ColorKt.Color(4288843617L), 0, ColorKt.Color(4288843617L)),
            new TimedIconSpec("ginger", ColorKt.Color(4294952819L), 0, ColorKt.Color(4294952819L)),
            new TimedIconSpec("brown", ColorKt.Color(4289879333L), 0, ColorKt.Color(4289879333L)),
            new TimedIconSpec("grey", ColorKt.Color(4289572269L), 0, ColorKt.Color(4289572269L)),
            new TimedIconSpec("red", ColorKt.Color(4290451480L), 0, ColorKt.Color(4290451480L)),
            new TimedIconSpec("green", ColorKt.Color(4282956136L), 0, ColorKt.Color(4282956136L)),
            new TimedIconSpec("pink", ColorKt.Color(4294941859L), 0, ColorKt.Color(4294941859L)),
            new TimedIconSpec("blue", ColorKt.Color(4281958352L), 0, ColorKt.Color(4281958352L)),
            new TimedIconSpec("white", ColorKt.Color(4294967295L), 0, ColorKt.Color(4294967295L)),
            new TimedIconSpec("black", ColorKt.Color(4280163870L), 0, ColorKt.Color(4280163870L)),
            new TimedIconSpec("yellow", ColorKt.Color(4294963523L), 0, ColorKt.Color(4294963523L))});
   }
}
