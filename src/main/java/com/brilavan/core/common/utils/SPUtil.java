package com.brilavan.core.common.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.brilavan.core.kinetic.api.CoreManager;

/**
 * Int values in the SharedPreferences file of the given name, from CoreManager's application.
 */
public class SPUtil {

    private static SharedPreferences sp(String file) {
        // Needs CoreManager.init first. Before that, getApplication returns null.
        return CoreManager.getInstance().getApplication().getSharedPreferences(file, Context.MODE_PRIVATE);
    }

    public static int getInt(String file, String key, int def) {
        return sp(file).getInt(key, def);
    }

    public static void setInt(String file, String key, int v) {
        // apply writes to disk in the background, but a following getInt already sees the new
        // value.
        sp(file).edit().putInt(key, v).apply();
    }
}
