/*
 * Shows DataCollectionDialog once: a flag in the default shared preferences records that it was
 * displayed, and a fragment tag stops a second copy from stacking while one is open.
 */
package com.tordato.countryradios.screens.datacollection

import android.app.Application
import androidx.appcompat.app.AppCompatActivity
import androidx.preference.PreferenceManager

object TopsMenuDialogHelper {

    fun showTopsMenuDialog(activity: AppCompatActivity) {
        val application = activity.application
        if (activity.supportFragmentManager.findFragmentByTag(TAG) != null) {
            // already showing
            return
        }
        // The flag is set before showing, so the dialog counts as displayed even if the user never
        // interacts with it.
        markTopsMenuDisplayed(application)
        val dialog = DataCollectionDialog()
        dialog.show(
            activity.supportFragmentManager,
            TAG // tag
        )
    }

    fun showTopsMenuIfNeeded(activity: AppCompatActivity) {
        if (isTopsMenuDisplayed(activity.application)) return
        else showTopsMenuDialog(activity)
    }

    fun isTopsMenuDisplayed(application: Application): Boolean {
        return PreferenceManager.getDefaultSharedPreferences(application)
            .getBoolean(TOPS_MENU_DIALOG_DISPLAYED, false)
    }

    fun markTopsMenuDisplayed(application: Application) {
        val preferences = PreferenceManager.getDefaultSharedPreferences(application)
        val editor = preferences.edit()
        editor.putBoolean(TOPS_MENU_DIALOG_DISPLAYED, true)
        // apply() writes to disk asynchronously, but the in-memory value is visible to
        // isTopsMenuDisplayed at once.
        editor.apply()
    }

    private const val TOPS_MENU_DIALOG_DISPLAYED = "pref_tops_menu_dialog_displayed"

    private const val TAG = "TOPS_MENU_DIALOG"
}
