/*
 * Describes one navigation action, from the genre list screen to the filter list screen. It packs
 * a genre id, a country id and a name into a Bundle under the keys argGenreId, argCountryId and
 * argName, which WorldPlayablesFilterListFragmentArgs.fromBundle reads back by the same names.
 * Equality and hashing cover all three values.
 */
package com.tordato.countryradios.screens.world.bygenre

import android.os.Bundle
import androidx.navigation.NavDirections
import com.tordato.countryradios.R

abstract class WorldPlayablesByGenreDirections private constructor() {
  public class ActionToFilterList(
    public val genreId: String?,
    public val countryId: String?,
    public val argName: String,
  ) : NavDirections {
    public override val actionId: Int = R.id.action_worldPlayablesByGenreFragment_to_worldPlayablesFilterListFragment

    public override val arguments: Bundle
      get() {
        // A new Bundle is built on each access. A null genreId or countryId is still stored as a
        // key with a null value, so fromBundle's containsKey check passes for it.
        val result = Bundle()
        result.putString("argGenreId", this.genreId)
        result.putString("argCountryId", this.countryId)
        result.putString("argName", this.argName)
        return result
      }

    public override fun equals(other: Any?): Boolean {
      if (this === other) return true
      if (other !is ActionToFilterList) return false

      if (genreId != other.genreId) return false
      if (countryId != other.countryId) return false
      if (argName != other.argName) return false

      return true
    }

    public override fun hashCode(): Int {
      // Null ids count as 0, so with both ids null the result is argName.hashCode().
      var result = genreId?.hashCode() ?: 0
      result = 31 * result + (countryId?.hashCode() ?: 0)
      result = 31 * result + argName.hashCode()
      return result
    }

    public override fun toString(): String =
        "ActionWorldPlayablesByGenreFragmentToWorldPlayablesFilterListFragment(argGenreId=$genreId, argCountryId=$countryId, argName=$argName)"
  }

  public companion object {
    public fun actionToFilterList(
      genreId: String?,
      countryId: String?,
      argName: String,
    ): NavDirections = ActionToFilterList(genreId, countryId, argName)
  }
}
