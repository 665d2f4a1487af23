/*
 * Drawing returns a non-null ImageWrapper built from PaintResources, and recycle is offered
 * alongside it.
 */
package unnamed;

public interface DrawState {
   @NonNull2
   ImageWrapper draw(@NonNull2 PaintResources resources, @NonNull2 ImageWrapper image);

   void recycle();
}
