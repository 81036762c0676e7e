/*
 * Wraps one private SharedPreferences file behind a lazily created singleton that offers long
 * reads and writes.
 */
package sdk.core.internal.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Small values the SDK keeps between runs, in the app's SharedPreferences.
 */
public class CacheStore {
    private static CacheStore instance;
    private final SharedPreferences preferences;

    private CacheStore(Context context) {
        preferences = context.getSharedPreferences("qn_sdk_cache", Context.MODE_PRIVATE);
    }

    /**
     * Synchronized so that two racing first calls build only one instance. The application context
     * is kept, so whichever context arrives first does not pin an Activity.
     */
    public static synchronized CacheStore getInstance(Context context) {
        if (instance == null) {
            instance = new CacheStore(context.getApplicationContext());
        }
        return instance;
    }

    public long getLong(String key, long defValue) {
        return preferences.getLong(key, defValue);
    }

    public void putLong(String key, long value) {
        // apply() updates memory at once and writes to disk in the background, so getLong sees the
        // new value immediately.
        preferences.edit().putLong(key, value).apply();
    }
}
