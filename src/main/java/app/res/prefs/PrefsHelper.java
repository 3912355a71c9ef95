/*
 * Reads and writes strings in the "jinducon" preferences file; writes use apply, so they reach
 * memory at once and disk in the background.
 */
package app.res.prefs;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's session store over SharedPreferences; an absent key reads as "".
 */
public class PrefsHelper {

    private final SharedPreferences prefs;

    private PrefsHelper(Context context) {
        prefs = context.getSharedPreferences("jinducon", Context.MODE_PRIVATE);
    }

    /**
     * A new helper on each call; all of them share the same preferences file.
     */
    public static PrefsHelper getInstance(Context context) {
        return new PrefsHelper(context);
    }

    public String getString(String key) {
        return prefs.getString(key, "");
    }

    public void putString(String key, String value) {
        prefs.edit().putString(key, value).apply();
    }
}
