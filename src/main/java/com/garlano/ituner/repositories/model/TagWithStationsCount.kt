/*
 * Pairs a tag's id and name with its station count, as a plain class compared by reference.
 */
package com.garlano.ituner.repositories.model

class TagWithStationsCount(
    val id: Long,
    val name: String,
    val stationsCount: Long
) {
}
