/*
 * Reuses the base home screen, overriding only its screen name and switching regional mode on.
 */
package com.tordato.countryradios.screens.nationals

import com.tordato.countryradios.screens.home.BaseHomeFragment

class HomeNationalsFragment : BaseHomeFragment() {
    override val screenName = "Nationals"
    override val isRegionalMode = true
}
