/*
 * Supplies the pages of a ViewPager2 of home tabs from a list that updateTabs replaces, and shows
 * no pages until that first call. Each page's id is the hash of its tab type string. containsItem
 * checks ids against the current list, so the base adapter can tell which kept fragments still
 * have a tab. The lookup helpers return -1 when no tab matches or no list is set.
 */
package com.tordato.countryradios.screens.home

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle
import androidx.viewpager2.adapter.FragmentStateAdapter

import com.garlano.ituner.repositories.hometabs.HomeTabInfo
import com.tordato.countryradios.screens.home.favorites.HomeFavoritesFragment
import com.tordato.countryradios.screens.home.nearme.NearMeFragment
import com.tordato.countryradios.screens.home.recents.HomeRecentsFragment
import com.tordato.countryradios.screens.home.tabitem.HomeTabItemFragment

class HomeTabsPagerAdapter(fm: FragmentManager, lifecycle: Lifecycle) :
    FragmentStateAdapter(fm, lifecycle) {

    private var tabsData: List<HomeTabInfo>? = null

    override fun getItemCount(): Int {
        return if (tabsData == null) {
            0
        } else {
            tabsData!!.size
        }
    }

    override fun createFragment(position: Int): Fragment {
        // Three fixed type strings map to their own fragments, and any other type goes to
        // HomeTabItemFragment with that type. checkNotNull throws IllegalStateException if this
        // runs before updateTabs.
        return when (checkNotNull(tabsData)[position].type) {
            "FAVORITES" -> HomeFavoritesFragment()
            "RECENTS" -> HomeRecentsFragment()
            "NEAR_ME" -> NearMeFragment()
            else -> HomeTabItemFragment.newInstance(tabsData!![position].type)
        }
    }

    override fun getItemId(position: Int): Long {
        // The id comes from the type, not the position, so a tab that moves keeps its id: RECENTS
        // moving from index 1 to 0 still gives the same id.
        return requireNotNull(tabsData)[position].type.hashCode().toLong()
    }

    override fun containsItem(itemId: Long): Boolean {
        if (tabsData.isNullOrEmpty()) return false
        for (i in tabsData!!.indices) {
            if (tabsData!![i].type.hashCode().toLong() == itemId) {
                return true
            }
        }
        return false
    }

    fun getItemTitle(position: Int): CharSequence {
        // A missing list gives an empty title, but a position outside a set list still throws.
        return tabsData?.get(position)?.name ?: ""
    }

    fun updateTabs(newTabsData: List<HomeTabInfo>) {
        tabsData = newTabsData
        // This makes the base adapter query getItemCount, getItemId and containsItem again for the
        // new list.
        notifyDataSetChanged()
    }

    fun getTabType(position: Int): String {
        return tabsData?.get(position)?.type ?: ""
    }

    fun findTab(predicate: (HomeTabInfo) -> Boolean): Int {
        tabsData?.let { list ->
            list.forEachIndexed { index, tabInfo ->
                if (predicate(tabInfo)) return index
            }
        }
        return -1
    }

    fun findTabWithType(tabType: String): Int {
        tabsData?.let { list ->
            list.forEachIndexed { index, tabInfo ->
                if (tabInfo.type == tabType) return index
            }
        }
        return -1
    }

    /**
     * FAVORITES and RECENTS are skipped. With the tabs [FAVORITES, RECENTS, NEAR_ME] this returns
     * 2, and with only those first two it returns -1.
     */
    fun findFirstNonUserTab(): Int {
        tabsData?.let { list ->
            list.forEachIndexed { index, tabInfo ->
                if (tabInfo.type != "FAVORITES" && tabInfo.type != "RECENTS") return index
            }
        }
        return -1
    }
}
