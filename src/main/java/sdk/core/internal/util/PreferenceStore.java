package sdk.core.internal.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The SDK's SharedPreferences.
 */
public class PreferenceStore {

    private final SharedPreferences preferences;

    private PreferenceStore(Context context) {
        preferences = context.getSharedPreferences("qn_sdk_preferences", Context.MODE_PRIVATE);
    }

    /**
     * The Context caches its SharedPreferences, so a new store per call costs nothing.
     */
    public static PreferenceStore getInstance(Context context) {
        return new PreferenceStore(context.getApplicationContext());
    }

    public long getLong(String key, long defValue) {
        return preferences.getLong(key, defValue);
    }

    public void putLong(String key, long value) {
        preferences.edit().putLong(key, value).apply();
    }
}
