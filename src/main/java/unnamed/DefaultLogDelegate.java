/*
 * Passes each LogDelegate call to android.util.Log with the matching priority (debug, info, error,
 * warning). Warning comes with and without a throwable. Info and error always pass theirs.
 */
package unnamed;

import android.util.Log;

/**
 * Logger2's delegate until another is set: writes to logcat.
 */
public class DefaultLogDelegate implements LogDelegate {
    /**
     * Every entry carries this one tag, so filtering logcat on it shows all Logger2 output.
     */
    private static final String TAG = "Logger2";

    @Override
    public void debug(String message) {
        Log.d(TAG, message);
    }

    @Override
    public void info(String message, Throwable throwable) {
        Log.i(TAG, message, throwable);
    }

    @Override
    public void error(String message, Throwable throwable) {
        Log.e(TAG, message, throwable);
    }

    @Override
    public void warning(String message) {
        Log.w(TAG, message);
    }

    @Override
    public void warning(String message, Throwable throwable) {
        Log.w(TAG, message, throwable);
    }
}
