/*
 * Reads a text asset through the context's AssetManager and returns its whole content as one
 * string.
 */
package unnamed;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class AssetReader {
   public String readAssetText(Context context, String fileName) {
      StringBuilder builder = new StringBuilder();

      AssetManager assets = context.getAssets();
      try (BufferedReader reader = new BufferedReader(new InputStreamReader(assets.open(fileName)))) {

         String line;
         while ((line = reader.readLine()) != null) {
            // readLine strips line terminators and none are added back, so "a\nb" in the asset
            // comes back as "ab".
            builder.append(line);
         }
      } catch (IOException e) {
         // On an IOException the trace is printed and the text read so far is returned, possibly
         // empty.
         e.printStackTrace();
      }

      return builder.toString();
   }
}
