/*
 * Writes typed values into SharedPreferences under each ConfigFlag's key and can remove all such
 * keys; every write or removal is committed asynchronously through apply.
 */
package com.pelmelix.m2sdk.core

import android.content.SharedPreferences

public class SettingsStore(public val preferences: SharedPreferences) {
    public fun putSetting(setting: ConfigFlag, value: Any){
        val key = setting.key
        // A Double is narrowed to float, so 0.1 is stored as 0.1f, and a list becomes one string,
        // so [1, 2] is saved as "1, 2".
        when(value){
            is Boolean -> preferences.edit().putBoolean(key, value).apply()
            is Double -> preferences.edit().putFloat(key, value.toFloat()).apply()
            is Int -> preferences.edit().putInt(key, value).apply()
            is Float -> preferences.edit().putFloat(key, value).apply()
            is Long -> preferences.edit().putLong(key, value).apply()
            is List<*> -> preferences.edit().putString(key, value.joinToString()).apply()
            else -> preferences.edit().putString(key, value.toString()).apply()
        }
    }

    public fun clearAll(){
        ConfigFlag.entries.map { entry ->
            preferences.edit().remove(entry.key).apply()
        }
    }


}
