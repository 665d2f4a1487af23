/*
 * Builds okio InflaterSources over a source. sourceDefault creates a new Inflater when mask bit 1
 * is set and otherwise uses the one passed in.
 */
package unnamed;

import java.util.zip.Inflater;
import okio.InflaterSource;
import okio.Source;

public final class InflaterSources {
   @NonNull2
   public static final InflaterSource source(@NonNull2 final Source source, @NonNull2 final Inflater inflater) {
      return new InflaterSource(source, inflater);
   }

   public static InflaterSource sourceDefault(Source source, Inflater inflater, int mask, Object marker) {
      if ((mask & 1) != 0) {
         inflater = new Inflater();
      }

      return new InflaterSource(source, inflater);
   }
}
