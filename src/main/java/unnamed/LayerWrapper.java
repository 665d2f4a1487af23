/*
 * BaseEvent2 subclass that only passes its BundleInfo to the superclass.
 */
package unnamed;

public final class LayerWrapper extends BaseEvent2 {
   public LayerWrapper(@NonNull BundleInfo bundleInfo) {
      super(bundleInfo);
      bundleInfo.getClass();
   }
}
