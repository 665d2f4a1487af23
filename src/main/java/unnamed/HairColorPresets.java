package unnamed;

import android.content.Context;

import androidx.compose.ui.graphics.ColorKt;

import com.telsatec.aihair.R;

import java.util.Collection;
import java.util.List;

import kotlin.collections.CollectionsKt;

public final class HairColorPresets {
   @NeverNull
   public static final List<ColorBrush> getPresetsWithResources(@NeverNull Context context) {
      // Entries ending in 8, null take the default fourth argument. Pink supplies its own fourth
      // color instead.
      List baseList = CollectionsKt.mutableListOf(new ColorBrush[]{new ColorBrush("blone", ColorKt.Color(4288843617L),
            R.drawable.ic_hair_blone, 0L, 8, null),
            new ColorBrush("ginger", ColorKt.Color(4294952819L), R.drawable.ic_hair_ginger, 0L, 8, null),
            new ColorBrush("brown", ColorKt.Color(4289879333L), R.drawable.ic_hair_brown, 0L, 8, null),
            new ColorBrush("grey", ColorKt.Color(4289572269L), R.drawable.ic_hair_grey, 0L, 8, null),
            new ColorBrush("red", ColorKt.Color(4290451480L), R.drawable.ic_hair_red, 0L, 8, null),
            new ColorBrush("green", ColorKt.Color(4282956136L), R.drawable.ic_hair_green, 0L, 8, null),
            new ColorBrush("pink", ColorKt.Color(4294941859L), R.drawable.ic_hair_pink, ColorKt.Color(4286531158L), null),
            new ColorBrush("blue", ColorKt.Color(4281958352L), R.drawable.ic_hair_blue, 0L, 8, null),
            new ColorBrush("yellow", ColorKt.Color(4294963523L), R.drawable.ic_hair_yellow, 0L, 8, null)});
      // Resource colors are appended after the nine named presets, so the named presets keep
      // indices 0 to 8.
      int[] colors = context.getResources().getIntArray(R.array.ai_hari_color_list);
      Collection collection = (Collection) baseList;

      for (int color : colors) {
         collection.add(new PaletteColorBrush(ColorKt.Color(color), null));
      }

      // The returned list is mutable.
      return baseList;
   }

   @NeverNull
   public static final List<ColorBrush> getDefaultPresets() {
      // Needs no Context. It uses 0 as every drawable and adds white and black, so both its
      // contents and order differ from the resource-based list.
      return CollectionsKt.listOf(new ColorBrush[]{new ColorBrush("blone", ColorKt.Color(4288843617L), 0, 0L, 8, null),
            new ColorBrush("ginger", ColorKt.Color(4294952819L), 0, 0L, 8, null),
            new ColorBrush("brown", ColorKt.Color(4289879333L), 0, 0L, 8, null),
            new ColorBrush("grey", ColorKt.Color(4289572269L), 0, 0L, 8, null),
            new ColorBrush("red", ColorKt.Color(4290451480L), 0, 0L, 8, null),
            new ColorBrush("green", ColorKt.Color(4282956136L), 0, 0L, 8, null),
            new ColorBrush("pink", ColorKt.Color(4294941859L), 0, 0L, 8, null),
            new ColorBrush("blue", ColorKt.Color(4281958352L), 0, 0L, 8, null),
            new ColorBrush("white", ColorKt.Color(4294967295L), 0, 0L, 8, null),
            new ColorBrush("black", ColorKt.Color(4280163870L), 0, 0L, 8, null),
            new ColorBrush("yellow", ColorKt.Color(4294963523L), 0, 0L, 8, null)});
   }
}
