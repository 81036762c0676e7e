package sdk.core.internal.util;

import android.content.Context;

public class CacheStore {
    private static CacheStore instance;

    public static CacheStore getInstance(Context context) {
        if (instance == null) {
            instance = new CacheStore();
        }
        return instance;
    }

    public long getLong(String key, long defValue) {
        return defValue;
    }

    public void putLong(String key, long value) {
    }
}
