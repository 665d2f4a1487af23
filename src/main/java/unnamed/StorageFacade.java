/*
 * Routes typed key-value storage calls to a StorageBackend through static methods. Every operation
 * comes in two forms: one takes an explicit backend and calls it directly, and the other resolves
 * the backend with getBackend() on each call and delegates to the first. getBackend() prefers the
 * backend set by setBackend and falls back to StorageBackend.getDefault() while none is set. The
 * facade keeps no data of its own, and the only shared state is the static backend field.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import java.io.Serializable;

import org.json.JSONArray;
import org.json.JSONObject;

public final class StorageFacade {
    /**
     * Null until setBackend is called, and it can also be written directly as well as through
     * setBackend.
     */
    public static StorageBackend backend;
    
    /**
     * Passing null restores the fallback to StorageBackend.getDefault(). Later calls without an
     * explicit backend pick up the change, but calls given a backend do not.
     */
    public static void setBackend(final StorageBackend backend) {
        StorageFacade.backend = backend;
    }
    
    public static StorageBackend getBackend() {
        // Read once into a local so the null check and the return see the same value even if
        // another thread changes the field in between.
        final StorageBackend backend = StorageFacade.backend;
        if (backend != null) {
            return backend;
        }
        // Nothing is cached: getDefault() is asked again on every call made while no backend is
        // set.
        return StorageBackend.getDefault();
    }
    
    public static void putString(@NonNull final String s, final String s2) {
        // The backend is resolved at call time, so strings written before and after setBackend can
        // land in different backends.
        putString(s, s2, getBackend());
    }
    
    public static void putSerializable(@NonNull final String s, final Serializable serializable) {
        putSerializable(s, serializable, getBackend());
    }
    
    /**
     * The int is forwarded unchanged to the backend; the facade gives it no meaning and checks no
     * range.
     */
    public static void putSerializable(@NonNull final String s, final Serializable serializable, final int n) {
        putSerializable(s, serializable, n, getBackend());
    }
    
    public static void putSerializable(@NonNull final String s, final Serializable serializable, @NonNull final StorageBackend storageBackend) {
        storageBackend.putSerializable(s, serializable);
    }
    
    public static void putSerializable(@NonNull final String s, final Serializable serializable, final int n, @NonNull final StorageBackend storageBackend) {
        storageBackend.putSerializable(s, serializable, n);
    }
    
    /**
     * Delegates through putString(s, s2, n, backend), so each overload pair resolves the backend
     * in one place.
     */
    public static void putString(@NonNull final String s, final String s2, final int n) {
        putString(s, s2, n, getBackend());
    }
    
    public static void putString(@NonNull final String s, final String s2, final int n, @NonNull final StorageBackend storageBackend) {
        storageBackend.putString(s, s2, n);
    }
    
    public static void putDrawable(@NonNull final String s, final Drawable drawable) {
        putDrawable(s, drawable, getBackend());
    }
    
    /**
     * Forwards to the two-argument backend method, not the int variant, and the backend decides
     * what storing without the int implies.
     */
    public static void putString(@NonNull final String s, final String s2, @NonNull final StorageBackend storageBackend) {
        storageBackend.putString(s, s2);
    }
    
    public static void putBitmap(@NonNull final String s, final Bitmap bitmap) {
        putBitmap(s, bitmap, getBackend());
    }
    
    public static void putDrawable(@NonNull final String s, final Drawable drawable, final int n) {
        putDrawable(s, drawable, n, getBackend());
    }
    
    /**
     * The byte overloads mirror the string ones: plain, with int, and with an explicit backend, in
     * any combination.
     */
    public static void putBytes(@NonNull final String s, final byte[] array) {
        putBytes(s, array, getBackend());
    }
    
    public static void putBitmap(@NonNull final String s, final Bitmap bitmap, final int n) {
        putBitmap(s, bitmap, n, getBackend());
    }
    
    /**
     * Drawables and bitmaps are stored through their own backend methods, and the facade does not
     * convert between them.
     */
    public static void putDrawable(@NonNull final String s, final Drawable drawable, @NonNull final StorageBackend storageBackend) {
        storageBackend.putDrawable(s, drawable);
    }
    
    public static void putBytes(@NonNull final String s, final byte[] array, final int n) {
        putBytes(s, array, n, getBackend());
    }
    
    public static void putBytes(@NonNull final String s, final byte[] array, final int n, @NonNull final StorageBackend storageBackend) {
        storageBackend.putBytes(s, array, n);
    }
    
    /**
     * The facade does no JSON conversion; the JSONArray is passed to the backend as it is.
     */
    public static void putJsonArray(@NonNull final String s, final JSONArray jsonArray) {
        putJsonArray(s, jsonArray, getBackend());
    }
    
    public static void putBitmap(@NonNull final String s, final Bitmap bitmap, @NonNull final StorageBackend storageBackend) {
        storageBackend.putBitmap(s, bitmap);
    }
    
    public static void putDrawable(@NonNull final String s, final Drawable drawable, final int n, @NonNull final StorageBackend storageBackend) {
        storageBackend.putDrawable(s, drawable, n);
    }
    
    public static void putBytes(@NonNull final String s, final byte[] array, @NonNull final StorageBackend storageBackend) {
        storageBackend.putBytes(s, array);
    }
    
    public static void putJsonArray(@NonNull final String s, final JSONArray jsonArray, final int n) {
        putJsonArray(s, jsonArray, n, getBackend());
    }
    
    public static void putBitmap(@NonNull final String s, final Bitmap bitmap, final int n, @NonNull final StorageBackend storageBackend) {
        storageBackend.putBitmap(s, bitmap, n);
    }
    
    public static void putJsonObject(@NonNull final String s, final JSONObject jsonObject) {
        putJsonObject(s, jsonObject, getBackend());
    }
    
    public static void putJsonArray(@NonNull final String s, final JSONArray jsonArray, @NonNull final StorageBackend storageBackend) {
        storageBackend.putJsonArray(s, jsonArray);
    }
    
    /**
     * Parcelable writes take no Creator, but reads must supply one to getParcelable to rebuild the
     * value.
     */
    public static void putParcelable(@NonNull final String s, final Parcelable parcelable) {
        putParcelable(s, parcelable, getBackend());
    }
    
    public static void putJsonObject(@NonNull final String s, final JSONObject jsonObject, final int n) {
        putJsonObject(s, jsonObject, n, getBackend());
    }
    
    public static void putParcelable(@NonNull final String s, final Parcelable parcelable, final int n) {
        putParcelable(s, parcelable, n, getBackend());
    }
    
    public static void putJsonArray(@NonNull final String s, final JSONArray jsonArray, final int n, @NonNull final StorageBackend storageBackend) {
        storageBackend.putJsonArray(s, jsonArray, n);
    }
    
    public static void putParcelable(@NonNull final String s, final Parcelable parcelable, @NonNull final StorageBackend storageBackend) {
        storageBackend.putParcelable(s, parcelable);
    }
    
    public static void putJsonObject(@NonNull final String s, final JSONObject jsonObject, @NonNull final StorageBackend storageBackend) {
        storageBackend.putJsonObject(s, jsonObject);
    }
    
    public static void putParcelable(@NonNull final String s, final Parcelable parcelable, final int n, @NonNull final StorageBackend storageBackend) {
        storageBackend.putParcelable(s, parcelable, n);
    }
    
    public static void putJsonObject(@NonNull final String s, final JSONObject jsonObject, final int n, @NonNull final StorageBackend storageBackend) {
        storageBackend.putJsonObject(s, jsonObject, n);
    }
    
    /**
     * Single-argument getters resolve the backend and call the one-key form, with no default to
     * fall back on.
     */
    public static byte[] getBytes(@NonNull final String s) {
        return getBytes(s, getBackend());
    }
    
    /**
     * Returns whatever the backend returns, null included, because no default is applied here.
     */
    public static byte[] getBytes(@NonNull final String s, @NonNull final StorageBackend storageBackend) {
        return storageBackend.getBytes(s);
    }
    
    public static byte[] getBytes(@NonNull final String s, final byte[] array) {
        return getBytes(s, array, getBackend());
    }
    
    /**
     * The fallback array goes to the backend, which decides when to return it; the facade adds no
     * null check of its own.
     */
    public static byte[] getBytes(@NonNull final String s, final byte[] array, @NonNull final StorageBackend storageBackend) {
        return storageBackend.getBytes(s, array);
    }
    
    public static Drawable getDrawable(@NonNull final String s) {
        return getDrawable(s, getBackend());
    }
    
    public static Drawable getDrawable(@NonNull final String s, @NonNull final StorageBackend storageBackend) {
        return storageBackend.getDrawable(s);
    }
    
    public static Drawable getDrawable(@NonNull final String s, final Drawable drawable) {
        return getDrawable(s, drawable, getBackend());
    }
    
    /**
     * Every default-taking getter follows this shape: the key and the fallback pass straight
     * through to the matching backend method.
     */
    public static Drawable getDrawable(@NonNull final String s, final Drawable drawable, @NonNull final StorageBackend storageBackend) {
        return storageBackend.getDrawable(s, drawable);
    }
    
    public static String getString(@NonNull final String s) {
        return getString(s, getBackend());
    }
    
    public static String getString(@NonNull final String s, @NonNull final StorageBackend storageBackend) {
        return storageBackend.getString(s);
    }
    
    public static String getString(@NonNull final String s, final String s2) {
        return getString(s, s2, getBackend());
    }
    
    /**
     * Example: getString("k", "x") with no backend set becomes
     * StorageBackend.getDefault().getString("k", "x").
     */
    public static String getString(@NonNull final String s, final String s2, @NonNull final StorageBackend storageBackend) {
        return storageBackend.getString(s, s2);
    }
    
    public static Bitmap getBitmap(@NonNull final String s) {
        return getBitmap(s, getBackend());
    }
    
    public static Bitmap getBitmap(@NonNull final String s, @NonNull final StorageBackend storageBackend) {
        return storageBackend.getBitmap(s);
    }
    
    public static Bitmap getBitmap(@NonNull final String s, final Bitmap bitmap) {
        return getBitmap(s, bitmap, getBackend());
    }
    
    /**
     * The backend receives this exact fallback reference, since no check or copy happens here.
     */
    public static Bitmap getBitmap(@NonNull final String s, final Bitmap bitmap, @NonNull final StorageBackend storageBackend) {
        return storageBackend.getBitmap(s, bitmap);
    }
    
    public static JSONObject getJsonObject(@NonNull final String s) {
        return getJsonObject(s, getBackend());
    }
    
    public static JSONObject getJsonObject(@NonNull final String s, @NonNull final StorageBackend storageBackend) {
        return storageBackend.getJsonObject(s);
    }
    
    public static JSONObject getJsonObject(@NonNull final String s, final JSONObject jsonObject) {
        return getJsonObject(s, jsonObject, getBackend());
    }
    
    public static JSONObject getJsonObject(@NonNull final String s, final JSONObject jsonObject, @NonNull final StorageBackend storageBackend) {
        return storageBackend.getJsonObject(s, jsonObject);
    }
    
    public static JSONArray getJsonArray(@NonNull final String s) {
        return getJsonArray(s, getBackend());
    }
    
    public static JSONArray getJsonArray(@NonNull final String s, @NonNull final StorageBackend storageBackend) {
        return storageBackend.getJsonArray(s);
    }
    
    public static JSONArray getJsonArray(@NonNull final String s, final JSONArray jsonArray) {
        return getJsonArray(s, jsonArray, getBackend());
    }
    
    public static JSONArray getJsonArray(@NonNull final String s, final JSONArray jsonArray, @NonNull final StorageBackend storageBackend) {
        return storageBackend.getJsonArray(s, jsonArray);
    }
    
    /**
     * The type parameter comes from the Creator, so the caller gets T back without a cast.
     */
    public static <T> T getParcelable(@NonNull final String s, @NonNull final Parcelable.Creator<T> creator) {
        return getParcelable(s, creator, getBackend());
    }
    
    public static <T> T getParcelable(@NonNull final String s, @NonNull final Parcelable.Creator<T> creator, @NonNull final StorageBackend storageBackend) {
        return storageBackend.getParcelable(s, creator);
    }
    
    public static <T> T getParcelable(@NonNull final String s, @NonNull final Parcelable.Creator<T> creator, final T t) {
        return getParcelable(s, creator, t, getBackend());
    }
    
    /**
     * The default t must be of the Creator's type T, which the compiler checks at the call site.
     */
    public static <T> T getParcelable(@NonNull final String s, @NonNull final Parcelable.Creator<T> creator, final T t, @NonNull final StorageBackend storageBackend) {
        return storageBackend.getParcelable(s, creator, t);
    }
    
    /**
     * Returns a plain Object, so callers cast it themselves, and a wrong cast fails only at that
     * point.
     */
    public static Object getObject(@NonNull final String s) {
        return getObject(s, getBackend());
    }
    
    public static Object getObject(@NonNull final String s, @NonNull final StorageBackend storageBackend) {
        return storageBackend.getObject(s);
    }
    
    public static Object getObject(@NonNull final String s, final Object o) {
        return getObject(s, o, getBackend());
    }
    
    /**
     * Takes a fallback of any type, and the result type is not checked against the fallback's
     * type.
     */
    public static Object getObject(@NonNull final String s, final Object o, @NonNull final StorageBackend storageBackend) {
        return storageBackend.getObject(s, o);
    }
    
    /**
     * Counts only the entries of the currently resolved backend, not those of backends set
     * earlier.
     */
    public static int getCount() {
        return getCount(getBackend());
    }
    
    /**
     * The count is whatever the backend reports, because the facade does not track entries itself.
     */
    public static int getCount(@NonNull final StorageBackend storageBackend) {
        return storageBackend.getCount();
    }
    
    public static long getTimestamp() {
        return getTimestamp(getBackend());
    }
    
    /**
     * The timestamp is a long taken unchanged from the backend, and its unit and origin are
     * defined there.
     */
    public static long getTimestamp(@NonNull final StorageBackend storageBackend) {
        return storageBackend.getTimestamp();
    }
    
    public static void remove(@NonNull final String s) {
        remove(s, getBackend());
    }
    
    /**
     * Removal goes only to the resolved backend, so entries written earlier to a different backend
     * stay there.
     */
    public static void remove(@NonNull final String s, @NonNull final StorageBackend storageBackend) {
        storageBackend.remove(s);
    }
    
    public static int getCapacity() {
        return getCapacity(getBackend());
    }
    
    /**
     * Capacity comes unchanged from the backend, with no comparison against getCount here.
     */
    public static int getCapacity(@NonNull final StorageBackend storageBackend) {
        return storageBackend.getCapacity();
    }
    
    public static void clear() {
        clear(getBackend());
    }
    
    /**
     * Clears only the given backend: after switching with setBackend, clear() without an argument
     * empties the new backend, not the previous one.
     */
    public static void clear(@NonNull final StorageBackend storageBackend) {
        storageBackend.clear();
    }
}
