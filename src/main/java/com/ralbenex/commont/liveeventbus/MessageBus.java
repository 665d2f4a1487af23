/*
 * Posts loading-indicator and toast requests as events on two LiveEventBus channels, keyed
 * LOAD_KEY and TOAST_KEY, for observers elsewhere to render. The load channel carries mixed types:
 * a MessageEvent to show the indicator or change whether it is cancelable, true to hide it and
 * false to cancel it. Observers must therefore check each value's type. Toast events are
 * MessageEvents whose obj is either message text or a string resource id. Both observables are
 * looked up on first use and reused afterwards.
 */
package com.ralbenex.commont.liveeventbus;

import androidx.annotation.StringRes;
import androidx.compose.runtime.internal.StabilityInferred;

import com.jeremyliao.liveeventbus.LiveEventBus;
import com.jeremyliao.liveeventbus.core.LiveEvent;
import com.jeremyliao.liveeventbus.core.Observable;

import kotlin.Lazy;
import kotlin.LazyKt;

import org.jetbrains.annotations.Nullable;

import unnamed.LoadView;
import unnamed.NonNull2;

@StabilityInferred(parameters = 0)
public final class MessageBus implements LoadView {

    public static final int $stable = 8;
    @NonNull2
    public static final MessageBus INSTANCE = new MessageBus();

    @NonNull2
    public static final String LOAD_KEY = "LOAD_KEY";
    @NonNull2
    public static final String TOAST_KEY = "TOAST_KEY";


    /**
     * Left untyped because the load channel carries both MessageEvent and Boolean values.
     */
    @NonNull2
    public static final Lazy loadBusLazy = LazyKt.lazy(MessageBus::getLoadObservable);
    @NonNull2
    public static final Lazy<Observable<MessageEvent>> toastBusLazy = LazyKt.lazy(MessageBus::getToastObservable);

    public static Observable getLoadObservable() {
        return LiveEventBus.get(LOAD_KEY, Object.class);
    }

    public static Observable getToastObservable() {
        return LiveEventBus.get(TOAST_KEY, MessageEvent.class);
    }

    @NonNull2
    public final Observable<? super Object> getLoadBus() {
        return (Observable<? super Object>) loadBusLazy.getValue();
    }

    @Override
    public void showLoad(@Nullable String message, boolean cancelable) {
        final MessageEvent messageEvent = MessageEvent.Companion.createPool();
        // what encodes cancelable as 1 or 0, and obj holds the text, which may be null.
        messageEvent.setWhat(cancelable ? 1 : 0);
        messageEvent.setObj(message);
        getLoadBus().post(messageEvent);
    }

    @Override
    public void hideLoad() {
        // true marks a plain hide, kept distinct from the false that cancelLoad posts.
        getLoadBus().post(true);
    }

    @Override
    public void cancelLoad() {
        getLoadBus().post(false);
    }

    @NonNull2
    public final Observable<MessageEvent> getToastBus() {


        return toastBusLazy.getValue();
    }

    public final void postToastText(@NonNull2 String message, int what, @Nullable Class<?> targetClass) {

        final MessageEvent messageEvent = MessageEvent.Companion.createPool();

        messageEvent.setWhat(what);
        // obj is a String here and an Integer in postToastRes, so observers pick the lookup by
        // type; targetClass may be null.
        messageEvent.setObj(message);
        messageEvent.setTargetClass(targetClass);
        getToastBus().post(messageEvent);
    }

    public static void postToastTextDefaults(MessageBus messageBus, String str, int i, Class cls, int i2, Object obj) {
        // Bit 2 of the mask resets what to 0 and bit 4 resets the class to null; other bits change
        // nothing. For example, mask 6 posts with what 0 and no target class.
        if ((i2 & 2) != 0) {
            i = 0;
        }
        if ((i2 & 4) != 0) {
            cls = null;
        }
        messageBus.postToastText(str, i, cls);
    }

    public final void postToastRes(@StringRes int id, int what, @Nullable Class<?> targetClass) {

        final MessageEvent messageEvent = MessageEvent.Companion.createPool();

        messageEvent.setWhat(what);
        messageEvent.setObj(id);
        messageEvent.setTargetClass(targetClass);
        getToastBus().post(messageEvent);
    }

    @Override
    public void showLoadRes(@StringRes @Nullable Integer resId, boolean cancelable) {
        final MessageEvent messageEvent = MessageEvent.Companion.createPool();
        messageEvent.setWhat(cancelable ? 1 : 0);
        // Shares the MessageEvent shape of showLoad, but obj is an Integer resource id, or null,
        // instead of text.
        messageEvent.setObj(resId);
        getLoadBus().post(messageEvent);
    }

    public static void postToastResDefaults(MessageBus messageBus, int i, int i2, Class cls, int i3, Object obj) {
        // Same mask rule as postToastTextDefaults: bit 2 zeroes what and bit 4 clears the class.
        if ((i3 & 2) != 0) {
            i2 = 0;
        }
        if ((i3 & 4) != 0) {
            cls = null;
        }
        messageBus.postToastRes(i, i2, cls);
    }

    @Override
    public void setCancelable2(boolean cancelable) {
        final MessageEvent messageEvent = MessageEvent.Companion.createPool();
        // Only what is set here; obj and targetClass stay as createPool returns them.
        messageEvent.setWhat(cancelable ? 1 : 0);
        getLoadBus().post(messageEvent);
    }

    /** Posts the event on the channel of its class. */
    @SuppressWarnings("unchecked")
    public final void post(@NonNull2 LiveEvent event) {
        // The key comes from the runtime class, so a subclass instance goes to the subclass's
        // channel and not to its parent's.
        LiveEventBus.get((Class<LiveEvent>) event.getClass()).post(event);
    }
}
