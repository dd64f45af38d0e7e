package com.garlano.mytuner.dataprovider.helpers

import android.content.Context
import android.content.SharedPreferences
import androidx.preference.PreferenceManager

/**
 * Reads and writes the app's default shared preferences; keys are string resource ids.
 */
object PreferenceHelper {

    private fun prefs(context: Context): SharedPreferences =
        PreferenceManager.getDefaultSharedPreferences(context)

    @JvmStatic
    fun getBoolean(context: Context, key: Int, defaultValue: Boolean): Boolean =
        prefs(context).getBoolean(context.getString(key), defaultValue)

    @JvmStatic
    fun getInt(context: Context, key: Int, defaultValue: Int): Int =
        prefs(context).getInt(context.getString(key), defaultValue)

    @JvmStatic
    fun getLong(context: Context, key: Int, defaultValue: Long): Long =
        prefs(context).getLong(context.getString(key), defaultValue)

    @JvmStatic
    @JvmOverloads
    fun getString(context: Context, key: Int, defaultValue: String? = null): String? =
        prefs(context).getString(context.getString(key), defaultValue)

    @JvmStatic
    fun putBoolean(context: Context, key: Int, value: Boolean) = edit(context) { putBoolean(context.getString(key), value) }

    @JvmStatic
    fun putInt(context: Context, key: Int, value: Int) = edit(context) { putInt(context.getString(key), value) }

    @JvmStatic
    fun putLong(context: Context, key: Int, value: Long) = edit(context) { putLong(context.getString(key), value) }

    @JvmStatic
    fun putString(context: Context, key: Int, value: String?) = edit(context) { putString(context.getString(key), value) }

    /** Runs block on an editor (as receiver and argument), then applies it. */
    @JvmStatic
    fun edit(context: Context, block: SharedPreferences.Editor.(SharedPreferences.Editor) -> Unit) {
        val editor = prefs(context).edit()
        editor.block(editor)
        editor.apply()
    }

    @JvmStatic
    fun getStringSetting(context: Context, key: Int): String = getString(context, key, "") ?: ""

    @JvmStatic
    fun getStringSettingOrNull(context: Context, key: Int, defaultValue: String?): String? =
        getString(context, key, defaultValue)

    @JvmStatic
    fun setStringSetting(context: Context, key: Int, value: String?) = putString(context, key, value)

    @JvmStatic
    fun getBooleanSetting(context: Context, key: Int, defaultValue: Boolean): Boolean =
        getBoolean(context, key, defaultValue)

    @JvmStatic
    fun setBoolean(context: Context, key: Int, value: Boolean) = putBoolean(context, key, value)

    /** Like getBoolean; without a context (e.g. a detached fragment) it gives defaultValue. */
    @JvmStatic
    fun getOrDefault(context: Context?, key: Int, defaultValue: Boolean): Boolean =
        if (context == null) defaultValue else getBoolean(context, key, defaultValue)

    /** Stores an Int, Long, Boolean or String value (anything else as its string). */
    @JvmStatic
    fun saveValue(context: Context, key: Int, value: Any?) = edit(context) {
        val name = context.getString(key)
        when (value) {
            is Int -> putInt(name, value)
            is Long -> putLong(name, value)
            is Boolean -> putBoolean(name, value)
            else -> putString(name, value?.toString())
        }
    }

    @JvmStatic
    fun getStringPreference(context: Context, key: Int, defaultValue: String?): String? =
        getString(context, key, defaultValue)

    @JvmStatic
    fun setStringPreference(context: Context, key: Int, value: String?) = putString(context, key, value)
}
