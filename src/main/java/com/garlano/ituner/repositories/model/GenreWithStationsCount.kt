/*
 * Pairs a genre's id and name with its station count, compared by value as a data class.
 */
package com.garlano.ituner.repositories.model

data class GenreWithStationsCount(
    val id: Long,
    val name: String,
    val stationsCount: Long
)
