/*
 * Creates Boolean property delegates backed by a PreferenceStore, optionally caching one per key
 * in the store's properties map, and looks up a cached delegate's Observable. booleanProperty with
 * useCache creates an ObservableBooleanDelegate only when the key holds no DefaultedProperty,
 * under the map's lock. observeBoolean only reads that map and reports a missing or mismatched
 * entry as an error Observable.
 */
package unnamed;

import android.util.Log;

import io.reactivex.rxjava3.core.Observable;

import java.util.Map;

/**
 * 布尔类型属性委托的创建与观察。
 */
public final class MmkvBooleanPropertyFactory {

    /**
     * Fallback handed to each delegate: it ignores the key string and returns the captured
     * default.
     */
    public static boolean fallbackValue(boolean defaultValue, String it) {
        return defaultValue;
    }

    /**
     * 创建一个针对 Boolean 类型值的属性委托。
     * useCache 为 false 时每次都新建委托；
     * 为 true 时复用 properties 中同一 key 的委托，不存在或类型不符时新建并放入 properties。
     */
    @NonNull
    public static final DefaultedProperty<Boolean> booleanProperty(
            @NonNull PreferenceStore store,
            @NonNull String key,
            boolean defaultValue,
            boolean noCache,
            boolean useCache
    ) {
        if (!useCache) {
            return new ObservableBooleanDelegate(
                    store.getBooleanState(),
                    key,
                    (it) -> fallbackValue(defaultValue, it),
                    noCache
            );
        } else {
            Map properties = store.getProperties();
            Object property = properties.get(key);
            // Lock-free fast path. A DefaultedProperty already stored is returned as is, so the
            // defaultValue and noCache of any later call for that key have no effect.
            if (property instanceof DefaultedProperty) {
                return (DefaultedProperty) property;
            } else {
                // Checked again under the map's lock, so two threads that both miss the fast path
                // create and store only one delegate.
                synchronized (properties) {
                    property = properties.get(key);
                    if (!(property instanceof DefaultedProperty)) {
                        // A value that is not a delegate fails hard in debug builds; otherwise it
                        // is logged and replaced.
                        if (property != null) {
                            if (AppFeatures.isDebugBuildCached()) {
                                Class type = property.getClass();
                                throw new IllegalStateException("Value for key '" + key + "' is of type " + type + ", expected " + DefaultedProperty.class);
                            }

                            Class type = property.getClass();
                            Log.w("MmkvReadBooleanWriteProperty", "Value for key '" + key + "' is of type " + type + ", expected " + DefaultedProperty.class + ". Overwriting with new value.");
                        }

                        property = new ObservableBooleanDelegate(
                                store.getBooleanState(),
                                key,
                                (it) -> fallbackValue(defaultValue, it),
                                noCache
                        );
                        properties.put(key, property);
                    }
                }

                return (DefaultedProperty) property;
            }
        }
    }

    /**
     * 观察 Boolean 类型键值的变化。
     * 从 properties 中查找与 key 关联的委托，若为 ObservableBooleanDelegate 且其观察对象不为空则返回该对象；
     * 否则返回一个带有相应异常的错误状态 Observable。
     *
     * @param store 提供对偏好设置的访问
     * @param key 用于查找 properties 中相关联委托的键
     * @return 找到时返回对应的 Observable；未找到或类型不匹配时返回带有异常的错误状态 Observable
     */
    @NonNull
    public static final Observable<Boolean> observeBoolean(@NonNull PreferenceStore store, @NonNull String key) {
        Object property = store.getProperties().get(key);
        ObservableDelegate delegate;
        // Only an ObservableBooleanDelegate counts; any other DefaultedProperty under the key ends
        // in the type-mismatch error.
        if (property instanceof ObservableBooleanDelegate) {
            delegate = (ObservableBooleanDelegate) property;
        } else {
            delegate = null;
        }

        if (delegate != null) {
            // A matching delegate whose getObservable returns null also ends in the type-mismatch
            // error below, whose message names its class.
            Observable observable = delegate.getObservable();
            if (observable != null) {
                return observable;
            }
        }

        // An Observable is always returned. A missing key yields an error Observable rather than
        // null or a thrown exception.
        if (property == null) {
            Observable<Boolean> error = Observable.error(new IllegalStateException("No ObservableDelegates found for key '" + key + "'"));
            return error;
        } else {
            Observable<Boolean> error = Observable.error(new IllegalStateException("ObservableDelegates for key '" + key + "' is of type " + property.getClass() + ", expected BooleanObservableDelegates"));
            return error;
        }
    }
}
