/*
 * Declares eight constants in a fixed order, with a Kotlin EnumEntries view of them; @Keep holds
 * them through code shrinking.
 */
package com.ralbenex.commont.ad;

import androidx.annotation.Keep;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

import org.jetbrains.annotations.NotNull;

@Keep
public enum AdDisplayPosition {
   Gallery,
   Save,
   PhotoAlbumManager,
   PhotoAlbum,
   SaveSuccess,
   MainYouPhoto,
   MainFloat,
   MainFix;

   /**
    * Built once from values(), so getEntries returns the same list on every call.
    */
   private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());

   @NotNull
   public static EnumEntries<AdDisplayPosition> getEntries() {
      return $ENTRIES;
   }
}
