/*
 * Pairs an inclusive integer range with a name; toString appends "=" and the name to the range's
 * own text.
 */
package unnamed;

public class NamedRange extends IntRange2 implements Named {
   public final String name;

   public NamedRange(int startInclusive, int endInclusive, String name) {
      super(startInclusive, endInclusive);
      this.name = name;
   }

   public String getName() {
      return this.name;
   }

   @Override
   public String toString() {
      return super.toString() + "=" + this.name;
   }
}
