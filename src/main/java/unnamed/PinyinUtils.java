/*
 * Converts text to pinyin syllables joined by a separator. With a tokenizer and a transformer, the
 * tokens become ranges sorted by start. Where a range starts at the current position and its name
 * appears in a pinyin dictionary, its syllables are emitted upper-cased as one unit; every other
 * character goes through PinyinConverter alone. Without a tokenizer or transformer, each character
 * is converted alone, and null or empty input comes back unchanged.
 */
package unnamed;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public final class PinyinUtils {
   public static final StartOrderComparator COMPARATOR = new StartOrderComparator();

   /**
    * Returns the aliases from the first catalog whose names contain the word. It returns null,
    * after logging, when no catalog does or the list is null.
    */
   public static String[] lookupPinyin(String word, List<StringCatalog> pinyinDict) {
      if (pinyinDict != null) {
         for (StringCatalog pyd : pinyinDict) {
            if (pyd != null && pyd.getNames() != null && pyd.getNames().contains(word)) {
               return pyd.findAliases(word);
            }
         }
      }

      AppLogger.log("No pinyin dict contains word: ", word);
      return null;
   }

   public static String toPinyinWithSeparator(String word, Tokenizer dict, List<StringCatalog> pinyinDict, String separator, CollectionTransformer transformer) {
      String pinyinStr = word;
      if (word != null && word.length() != 0) {
         if (dict != null && transformer != null) {
            List<NamedRange> namedRanges = transformer.transform(dict.tokenize(word));
            // Sorting puts the longer range first at each start, so the longest candidate at a
            // position is the one tried.
            Collections.sort(namedRanges, COMPARATOR);
            StringBuffer pinyin = new StringBuffer();
            int i = 0;
            int j = 0;

            while (i < word.length()) {
               // Skips ranges that start before i, including any overlapped by a range already
               // consumed.
               while (j < namedRanges.size() && namedRanges.get(j).getStart() < i) {
                  ++j;
               }
               // Example with ranges AB at 0 of size 2 and B at 1 of size 1 over ABC: at i=0 AB is
               // used and i becomes 2; then B is skipped and C is converted on its own.
               String[] syllables = j < namedRanges.size() && i == namedRanges.get(j).getStart()
                     ? lookupPinyin(namedRanges.get(j).getName(), pinyinDict) : null;
               // A range whose word has no dictionary entry falls back to converting one
               // character, and any shorter range at the same start is then skipped rather than
               // tried.
               if (syllables != null) {
                  for (int index = 0; index < syllables.length; index++) {
                     pinyin.append(syllables[index].toUpperCase());
                     if (index != syllables.length - 1) {
                        pinyin.append(separator);
                     }
                  }

                  i += namedRanges.get(j).size();
                  ++j;
               } else {
                  pinyin.append(PinyinConverter.toPinyin(word.charAt(i)));
                  ++i;
               }

               // The separator goes between units but never after the last one.
               if (i != word.length()) {
                  pinyin.append(separator);
               }
            }

            pinyinStr = pinyin.toString();
         } else {
            StringBuffer pinyin = new StringBuffer();

            for (int index = 0; index < word.length(); ++index) {
               pinyin.append(PinyinConverter.toPinyin(word.charAt(index)));
               if (index != word.length() - 1) {
                  pinyin.append(separator);
               }
            }

            pinyinStr = pinyin.toString();
         }
      }

      return pinyinStr;
   }

   // Orders ranges by start, longer ranges first when they start at the same position.
   public static final class StartOrderComparator implements Comparator<NamedRange> {
      @Override
      public int compare(NamedRange o1, NamedRange o2) {
         if (o1.getStart() == o2.getStart()) {
            if (o1.size() < o2.size()) {
               return 1;
            }
            if (o1.size() == o2.size()) {
               return 0;
            }
            return -1;
         }
         if (o1.getStart() < o2.getStart()) {
            return -1;
         }
         if (o1.getStart() == o2.getStart()) {
            return 0;
         }
         return 1;
      }
   }
}
