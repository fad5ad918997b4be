/*
 * Stores and reads single values in one private SharedPreferences file named by PREFS_NAME. The
 * runtime class of the value, or of the default, picks the typed putter or getter. Every write
 * path (put, remove, clear) builds an editor and hands it to EditorCompat. EditorCompat applies
 * the change through a reflectively found apply() and otherwise commits it.
 */
package app.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Map;

public class SharedPrefs {

    public static final String PREFS_NAME = "share_data";

    /**
     * Types are checked in the order String, Integer, Boolean, Float, Long. Any other object, such
     * as a Double 1.5, is stored as its toString() text "1.5". A null value throws
     * NullPointerException at that call.
     */
    public static void putValue(Context context, String key, Object value) {
        SharedPreferences preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        if (value instanceof String) {
            editor.putString(key, (String) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else {
            editor.putString(key, value.toString());
        }
        EditorCompat.applyEditor(editor);
    }


    /**
     * The default's class picks the getter, so getValue(ctx, "k", 0) reads an int. A null default,
     * or one of any other type, returns null without reading. A key stored under a different type
     * makes SharedPreferences throw ClassCastException.
     */
    public static Object getValue(Context context, String key, Object defValue) {
        SharedPreferences preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if (defValue instanceof String) {
            return preferences.getString(key, (String) defValue);
        } else if (defValue instanceof Integer) {
            return preferences.getInt(key, (Integer) defValue);
        } else if (defValue instanceof Boolean) {
            return preferences.getBoolean(key, (Boolean) defValue);
        } else if (defValue instanceof Float) {
            return preferences.getFloat(key, (Float) defValue);
        } else if (defValue instanceof Long) {
            return preferences.getLong(key, (Long) defValue);
        } else {
            return null;
        }
    }

    public static void remove(Context context, String key) {
        SharedPreferences preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.remove(key);
        EditorCompat.applyEditor(editor);
    }

    public static void clearAll(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.clear();
        EditorCompat.applyEditor(editor);
    }

    public static boolean contains(Context context, String key) {
        SharedPreferences preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        return preferences.contains(key);
    }

    public static Map<String, ?> getAll(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        return preferences.getAll();
    }

    private static class EditorCompat {

        /**
         * Looked up once when EditorCompat is first loaded; null means Editor has no public
         * apply() method.
         */
        private static final Method APPLY_METHOD = findApplyMethod();

        private static Method findApplyMethod() {
            try {
                Class cls = SharedPreferences.Editor.class;
                return cls.getMethod("apply");
            } catch (NoSuchMethodException e) {
            }
            return null;
        }

        /**
         * Returns right after a successful apply() call so the edit is not written a second time
         * by commit(). apply() queues the write without blocking, whereas commit() blocks until
         * the write finishes.
         */
        public static void applyEditor(SharedPreferences.Editor editor) {
            try {
                if (APPLY_METHOD != null) {
                    APPLY_METHOD.invoke(editor);
                    return;
                }
            } catch (IllegalArgumentException e) {
            } catch (IllegalAccessException e) {
            } catch (InvocationTargetException e) {
            }

            //apply方法不存在或调用失败时直接使用commit
            editor.commit();
        }
    }
}
