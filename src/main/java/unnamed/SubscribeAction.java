package unnamed;

import org.jetbrains.annotations.Nullable;

@FunctionalInterface
public interface SubscribeAction {

   /**
    * May throw any Throwable, checked ones included; the emitter may be null.
    */
   void subscribe(@Nullable Emitter emitter) throws Throwable;
}
