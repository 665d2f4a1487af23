/*
 * Defines int ids for image search engines as a source-only annotation, with a holder that repeats
 * the ids and maps an engine name to its id.
 */
package unnamed;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import kotlin.annotation.AnnotationRetention;

@Retention(RetentionPolicy.SOURCE)
@kotlin.annotation.Retention(AnnotationRetention.SOURCE)
public @interface SearchEngineKind {
   int ENGINE_NONE = 0;
   int ENGINE_BING = 1;
   int ENGINE_GOOGLE = 2;
   int ENGINE_PIXABAY = 3;
   @NonNull2
   SearchEngineKindHolder DEFAULT_ENGINE = SearchEngineKindHolder.INSTANCE;

   final class SearchEngineKindHolder {
      public static final int NONE_VALUE = 0;
      public static final int BING_VALUE = 1;
      public static final int GOOGLE_VALUE = 2;
      public static final int PIXABAY_VALUE = 3;
      public static final SearchEngineKindHolder INSTANCE = new SearchEngineKindHolder();

      public final int engineIdOf(@NonNull2 String engineName) {
         byte engineId;
         // hashCode narrows the name to one candidate and equals confirms it, so only the exact,
         // case-sensitive names Bing, Google and Pixabay match. Any other string, including one
         // with the same hash, returns 0.
         switch(engineName.hashCode()) {
         case 2070624:
            if (engineName.equals("Bing")) {
               engineId = 1;
               return engineId;
            }
            break;
         case 1105720856:
            if (engineName.equals("Pixabay")) {
               engineId = 3;
               return engineId;
            }
            break;
         case 2138589785:
            if (engineName.equals("Google")) {
               engineId = 2;
               return engineId;
            }
         }

         engineId = 0;
         return engineId;
      }
   }
}
