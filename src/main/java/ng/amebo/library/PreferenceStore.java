package ng.amebo.library;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Text values kept in the app's SharedPreferences; getData gives null for a missing key.
 */
public class PreferenceStore {
    private static final String PREFS_NAME = "AmeboPreferences";

    public String getData(Context context, String key) {
        return prefs(context).getString(key, null);
    }

    public void putData(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }

    private SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }
}
