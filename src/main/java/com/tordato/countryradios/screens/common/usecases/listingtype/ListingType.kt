package com.tordato.countryradios.screens.common.usecases.listingtype

/** How the lists present their items: rows or grid cards. */
enum class ListingType {
    LIST,
    GRID,
}
