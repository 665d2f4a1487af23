package unnamed;

@FunctionalInterface
public interface SubscribeAction {

   /**
    * May throw any Throwable, checked ones included; the emitter may be null.
    */
   void subscribe(@Nullable2 Emitter emitter) throws Throwable;
}
