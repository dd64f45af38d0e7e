/*
 * Supplies a Gson built by GsonFactory from a list holding the WebAnalysis class, exposed as a
 * no-argument function object.
 */
package com.zalrobex.sdk.core.domain.api.serializer.converter

import com.zalrobex.weplansdk.GsonFactory
import com.zalrobex.weplansdk.WebAnalysis
import com.google.gson.Gson

internal object WebInfoGsonProvider: () -> Gson {
    override fun invoke(): Gson {
        return GsonFactory.createGson(listOf(WebAnalysis::class.java))
    }
}
