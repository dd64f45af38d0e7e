/*
 * Gives Gson a reified generic type for reading untyped JSON lists.
 */
package com.zalrobex.sdk.core.repository.alarm.log

import com.google.gson.reflect.TypeToken

class AlarmLogJsonType: TypeToken<List<Any>>()
