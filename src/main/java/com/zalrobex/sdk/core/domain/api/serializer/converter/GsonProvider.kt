/*
 * Supplies a Gson for CellDataSyncableSerializer, and implementing () -> Gson lets it be passed
 * directly to lazy. Each invoke gathers the location and Cell types plus the identity and signal
 * classes of the NR, LTE, WCDMA, GSM and CDMA descriptors, then hands them to GsonFactory.create.
 * A new Gson is built every time, so the lazy delegate is what keeps a single instance.
 */
package com.zalrobex.sdk.core.domain.api.serializer.converter

import com.zalrobex.sdk.core.domain.controller.data.cell.model.Cell
import com.zalrobex.sdk.core.domain.controller.data.location.LocationReadable
import com.zalrobex.weplansdk.GsonFactory
import com.zalrobex.weplansdk.NetworkType
import com.google.gson.Gson

internal object GsonProvider : () -> Gson {

    override fun invoke(): Gson {
        val classes = mutableListOf<Class<*>>()

        classes.add(LocationReadable::class.java)
        classes.add(NetworkType.NR.descriptor.identityClass)
        classes.add(NetworkType.NR.descriptor.signalClass)
        classes.add(NetworkType.LTE.descriptor.identityClass)
        classes.add(NetworkType.LTE.descriptor.signalClass)
        classes.add(NetworkType.WCDMA.descriptor.identityClass)
        classes.add(NetworkType.WCDMA.descriptor.signalClass)
        classes.add(NetworkType.GSM.descriptor.identityClass)
        classes.add(NetworkType.GSM.descriptor.signalClass)
        classes.add(NetworkType.CDMA.descriptor.identityClass)
        classes.add(NetworkType.CDMA.descriptor.signalClass)
        classes.add(Cell::class.java)

        return GsonFactory.create(classes)
    }
}
