/*
 * Maps raw strings to enum constants: "CUSTOM_APP_EVENTS" becomes CUSTOM, and any unmatched string
 * becomes OTHER.
 */
package com.facebook.appevents.cloudbridge

internal enum class a_2 {
  MOBILE_APP_INSTALL,
  CUSTOM,
  OTHER;

  companion object a_3 {
    fun a(rawValue: String): a_2 =
        when (rawValue) {
          "MOBILE_APP_INSTALL" -> MOBILE_APP_INSTALL
          "CUSTOM_APP_EVENTS" -> CUSTOM
          else -> OTHER
        }
  }
}
