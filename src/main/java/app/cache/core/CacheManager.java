/*
 * Keeps one flag in the "guide" preferences file: isFirstRun stays true until init stages the flag
 * and commit writes it, so commit without init stores nothing.
 */
package app.cache.core;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Remembers that the first-run guide has been shown: init() marks it, commit() stores it.
 */
public class CacheManager {

    private final SharedPreferences prefs;
    private SharedPreferences.Editor editor;

    private CacheManager(Context context) {
        prefs = context.getSharedPreferences("guide", Context.MODE_PRIVATE);
    }

    public static CacheManager getInstance(Context context) {
        // Each call builds a new object, so an edit staged by init on one instance is not written
        // by commit on another.
        return new CacheManager(context.getApplicationContext());
    }

    public void init() {
        editor = prefs.edit().putBoolean("shown", true);
    }

    public void commit() {
        if (editor != null) editor.commit();
    }

    public boolean isFirstRun() {
        return !prefs.getBoolean("shown", false);
    }
}
