package com.garlano.mytuner.dataprovider.helpers

import android.content.Context

/**
 * The settings calls of PreferenceHelper under the name some callers use.
 */
object PreferencesHelpers {

    @JvmStatic
    fun getStringSetting(context: Context, key: Int, defaultValue: String?): String? =
        PreferenceHelper.getStringSettingOrNull(context, key, defaultValue)

    @JvmStatic
    fun setStringSetting(context: Context, key: Int, value: String?) = PreferenceHelper.setStringSetting(context, key, value)

    @JvmStatic
    fun getBooleanSetting(context: Context, key: Int, defaultValue: Boolean): Boolean =
        PreferenceHelper.getBooleanSetting(context, key, defaultValue)
}
