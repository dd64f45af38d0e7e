package com.tordato.countryradios.screens.world.bygenre

import com.garlano.ituner.repositories.model.GenreWithStationsCount
import com.tordato.countryradios.screens.common.adapters.simple.SimpleItemWithCount

/** A genre row of the world screen: its id, name and number of stations. */
fun GenreWithStationsCount.mapFromApi(): SimpleItemWithCount = SimpleItemWithCount(id, name, stationsCount)
