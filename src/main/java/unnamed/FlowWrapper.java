/*
 * Wraps a SourceFlow in a new SourceFlowAdapter, returned as FlowAdapter.
 */
package unnamed;

public final class FlowWrapper {
   @NonNull
   public static final FlowAdapter wrap(@NonNull SourceFlow stream) {
      return new SourceFlowAdapter(stream);
   }
}
