/*
 * Supplies a ViewPager2 with one fragment per HomeTab. The favorites, recents and near-me keys get
 * their own fragments, and every other key gets a HomeTabFragment built from that key. The tab
 * list starts null, which shows an empty pager. updateTabs replaces the list as a whole. Item ids
 * are key hash codes, and containsItem tests the same hash, so saved pages can be matched after a
 * change. The lookup helpers return -1 or an empty string when no list has been set.
 */
package com.tordato.countryradios.screens.home

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle
import androidx.viewpager2.adapter.FragmentStateAdapter
import com.garlano.ituner.repositories.hometabs.HomeTab
import com.tordato.countryradios.screens.home.favorites.FavoritesFragment
import com.tordato.countryradios.screens.home.nearme.NearMeFragment
import com.tordato.countryradios.screens.home.recents.RecentsFragment
import com.tordato.countryradios.screens.home.tabitem.HomeTabFragment

class HomeTabsAdapter(fm: FragmentManager, lifecycle: Lifecycle) :
    FragmentStateAdapter(fm, lifecycle) {

    /**
     * Null until updateTabs runs; while null, getItemCount reports 0.
     */
    var tabs: List<HomeTab>? = null

    // Item ids are derived from the tab type so pages survive reordering
    override fun getItemId(i: Int): Long {
        return requireNotNull(tabs)[i].key.hashCode().toLong()
    }

    /**
     * Must hash the same way as getItemId, or the adapter would treat restored fragments as stale
     * and drop them.
     */
    override fun containsItem(itemId: Long): Boolean = tabs?.any { it.key.hashCode()
        .toLong() == itemId }
        ?: false

    /**
     * For example, key "TOP" falls to the else branch and yields
     * HomeTabFragment.newInstance("TOP").
     */
    override fun createFragment(i: Int): Fragment = when (val tabType = tabs!![i].key) {
        "FAVORITES" -> FavoritesFragment()
        "RECENTS" -> RecentsFragment()
        "NEAR_ME" -> NearMeFragment()
        else -> HomeTabFragment.newInstance(tabType)
    }

    override fun getItemCount(): Int = tabs?.count() ?: 0

    fun indexOfTabType(tabType: String): Int {
        return tabs?.indexOfFirst { it.key == tabType } ?: -1
    }

    /**
     * Only a null list gives ""; a position outside a set list still throws from get.
     */
    fun getPageTitle(position: Int): CharSequence = tabs?.get(position)?.title ?: ""

    fun getTabType(position: Int): String = tabs?.get(position)?.key ?: ""

    /**
     * For [FAVORITES, RECENTS, NEAR_ME] this returns 2, because NEAR_ME is not pinned; it returns
     * -1 if every tab is pinned.
     */
    fun indexOfFirstNonPinnedTab(): Int {
        return tabs?.indexOfFirst {
            it.key != "FAVORITES" &&
                    it.key != "RECENTS"
        } ?: -1
    }

    inline fun indexOfFirst(predicate: (HomeTab) -> Boolean): Int {
        return tabs?.indexOfFirst(predicate) ?: -1
    }

    fun updateTabs(newTabsData: List<HomeTab>) {
        tabs = newTabsData
        // Rebinds every page; the key-based ids let kept keys reuse their existing fragments.
        notifyDataSetChanged()
    }
}
