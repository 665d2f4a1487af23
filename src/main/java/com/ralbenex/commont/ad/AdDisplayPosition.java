package com.ralbenex.commont.ad;

import androidx.annotation.Keep;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

import unnamed.NeverNull;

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
    * Built once from values(). getEntries returns this same instance on every call.
    */
   private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());

   @NeverNull
   public static EnumEntries<AdDisplayPosition> getEntries() {
      return $ENTRIES;
   }
}
