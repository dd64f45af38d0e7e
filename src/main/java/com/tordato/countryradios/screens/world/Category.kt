package com.tordato.countryradios.screens.world

/** The world screen's entries; UNDEFINED is a row's value before it is bound. */
enum class Category {
    UNDEFINED,
    TOP_BY_GENRE,
    TOP_BY_COUNTRY,
}
