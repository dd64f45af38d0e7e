/*
 * An item's id, its display name and the number of stations it groups.
 */
package com.tordato.countryradios.screens.common.adapters.simple

data class SimpleItemWithCount(val id: Long,
                               val name: String,
                               val stationsCount: Long
)
