/*
 * Wraps UserSelectionManager to read and change the user's favorites and recently played items,
 * always through the application singleton's current DAO session. Reads load rows and sort them in
 * memory with comparators created lazily on first use, while writes also pass the application
 * instance to the manager.
 */
package com.garlano.ituner.repositories

import com.garlano.ituner.BaseApplication
import com.garlano.mytuner.dataprovider.db.greendao.DaoSession
import com.garlano.mytuner.dataprovider.db.objects.MediaItem
import com.garlano.mytuner.dataprovider.db.objects.userdata.UserData
import com.garlano.mytuner.dataprovider.db.objects.userdata.UserSelectionManager

class UserContentRepository {

    val app: BaseApplication
        get() = BaseApplication.getInstance()

    val database: DaoSession
        get() = app.daoSession

    private val favoriteOrder: Lazy<Comparator<UserData>>

    init {
        favoriteOrder = lazy {
            // Descending by order, ties by descending name; e.g. A(2), B(5), C(5) sort as C(5),
            // B(5), A(2).
            Comparator { first, second ->
                if (second.order != first.order) {
                    second.order.compareTo(first.order)
                } else {
                    second.name.compareTo(first.name)
                }
            }
        }
    }

    val favoriteComparator: Comparator<UserData>
        get() = favoriteOrder.value

    private val nameOrder = lazy {
        // Reverse order by String.compareTo, so "b" precedes "a" and the comparison is
        // case-sensitive.
        Comparator<UserData> { first, second ->
            second.name.compareTo(first.name)
        }
    }

    val nameComparator: Comparator<UserData>
        get() = nameOrder.value

    fun syncFavorites(deleteIds: List<Long>, userItemsUpdate: List<UserData>) {
        UserSelectionManager.updateFavorites(app, database, deleteIds, userItemsUpdate)
    }

    fun addSelectable(selectable: MediaItem) {
        UserSelectionManager.addRecent(app, database, selectable)
    }

    val userItems: List<UserData>
        get() {
            return UserSelectionManager.loadFavorites(database).sortedWith(favoriteComparator)
        }

    val radioUserData: UserData?
        get() {
            // Most recent entry of radio type only, or null when there is none.
            return UserSelectionManager.loadLatestRecent(database, listOf(UserData.EntityType.RADIO))
        }

    val userItemsByName: List<UserData>
        get() {
            return UserSelectionManager.loadRecent(database).sortedWith(nameComparator)
        }

    /**
     * Same favorite check as isSelected.
     */
    fun isSelectable(selectable: MediaItem): Boolean {
        return UserSelectionManager.isFavorite(database, selectable)
    }

    /**
     * true adds and false removes the item as a favorite.
     */
    fun setSelectable(selectable: MediaItem, selected: Boolean) {
        if (selected) {
            UserSelectionManager.addFavorite(app, database, selectable)
        } else {
            UserSelectionManager.removeFavorite(app, database, selectable)
        }
    }

    fun isSelected(selectable: MediaItem): Boolean {
        return UserSelectionManager.isFavorite(database, selectable)
    }
}
