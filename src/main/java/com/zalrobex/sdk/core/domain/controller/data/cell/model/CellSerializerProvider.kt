/*
 * Supplies the JsonConverter for Cell values, created by GsonFactory.newInstance for the Cell
 * class, as a function object that Cell invokes lazily.
 */
package com.zalrobex.sdk.core.domain.controller.data.cell.model

import com.zalrobex.weplansdk.GsonFactory
import com.zalrobex.weplansdk.JsonConverter

internal object CellSerializerProvider: () -> JsonConverter<Cell<*, *>> {
    override fun invoke(): JsonConverter<Cell<*, *>> {
        return GsonFactory.newInstance(Cell::class.java)
    }
}
