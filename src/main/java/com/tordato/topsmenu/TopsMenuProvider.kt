/*
 * Hands out the TopsMenuData object as the menu data source for every createDataSource call.
 */
package com.tordato.topsmenu

import android.app.Application
import com.tordato.topsmenu.data.TopsMenuData
import com.tordato.topsmenu.data.TopsMenuDataSource

object TopsMenuProvider {
    fun createDataSource(application: Application): TopsMenuDataSource {
        return TopsMenuData
    }
}
