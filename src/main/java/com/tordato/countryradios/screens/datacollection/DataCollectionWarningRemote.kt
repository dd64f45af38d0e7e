/*
 * Decides from the remote config value POPUP_CONSENT_WARNING whether the data-collection dialog
 * appears, which variant it is, and on which trigger (Origin) it may appear. Callers pass their
 * trigger to showDynamicDialog, which first checks a shared-preference flag, then matches the
 * remote version against the origin, and then picks the title and button arguments for showDialog.
 * showDialog also skips the dialog when one with the same tag is already attached. It sets the
 * flag before showing, so later calls return early.
 */
package com.tordato.countryradios.screens.datacollection

import android.app.Application
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.edit
import androidx.preference.PreferenceManager
import com.tordato.radios.fi.R
import com.google.firebase.remoteconfig.FirebaseRemoteConfig

object DataCollectionWarningRemote {

    /**
     * Once this flag is true, showDynamicDialog returns immediately. disableConsentDialog is the
     * only code here that writes it.
     */
    private const val PREF_TOPS_MENU_DIALOG_DISPLAYED = "pref_tops_menu_dialog_displayed"
    /**
     * Used both to add the fragment and to look it up, which keeps a second copy from being shown.
     */
    private const val TOPS_MENU_DIALOG_TAG = "TOPS_MENU_DIALOG"

    enum class Origin {
        MainActivityCreated,
        PlayableStartSuccess
    }

    enum class DialogVersion {
        None,
        MainActivityLongTitle,
        MainActivityLongTitleWithClose,
        MainActivityShort,
        AfterRadioPlay
    }

    /**
     * True for every version except None. This check does not read the shown flag, so callers need
     * wasDialogDisplayed for that.
     */
    fun shouldDisplayDialog(): Boolean {
        val dialogVersion = getRemoteDialogVersion()
        return when (dialogVersion) {
            DialogVersion.None -> false
            DialogVersion.MainActivityLongTitle -> true
            DialogVersion.MainActivityLongTitleWithClose -> true
            DialogVersion.MainActivityShort -> true
            DialogVersion.AfterRadioPlay -> true
        }
    }

    fun wasDialogDisplayed(application: Application): Boolean {
        return PreferenceManager.getDefaultSharedPreferences(application)
            .getBoolean(PREF_TOPS_MENU_DIALOG_DISPLAYED, false)
    }

    fun showDynamicDialog(activity: AppCompatActivity, origin: Origin) {
        val application = activity.application
        if (wasDialogDisplayed(application)) {
            return
        } else {
            val dialogVersion = getRemoteDialogVersion()
            // Filters on the trigger. The three main-activity versions continue only for
            // MainActivityCreated, and AfterRadioPlay only for PlayableStartSuccess. For example,
            // remote value 4 with MainActivityCreated returns here and shows nothing.
            when (dialogVersion) {
                DialogVersion.None -> {
                    // fall
                }
                DialogVersion.MainActivityLongTitle,
                DialogVersion.MainActivityLongTitleWithClose,
                DialogVersion.MainActivityShort -> {
                    when (origin) {
                        Origin.MainActivityCreated -> {
                            // fall
                        }
                        Origin.PlayableStartSuccess -> return
                    }
                }
                DialogVersion.AfterRadioPlay -> {
                    when (origin) {
                        Origin.MainActivityCreated -> return
                        Origin.PlayableStartSuccess -> {
                            // fall
                        }
                    }
                }
            }
            // Picks the arguments. Both long variants format app_name into the privacy title and
            // differ only in showClose, the short variant uses app_header_name as its title, and
            // AfterRadioPlay is the only one with continueMiddle true.
            when (dialogVersion) {
                DialogVersion.None -> return
                DialogVersion.MainActivityLongTitle -> {
                    val title = activity.getString(
                        R.string.TRANS_POPUP_PRIVACY_TITLE,
                        activity.getString(R.string.app_name)
                    )
                    showDialog(activity, title, false, false)
                }
                DialogVersion.MainActivityLongTitleWithClose -> {
                    val title = activity.getString(
                        R.string.TRANS_POPUP_PRIVACY_TITLE,
                        activity.getString(R.string.app_name)
                    )
                    showDialog(activity, title, continueMiddle = false, showClose = true)
                }
                DialogVersion.MainActivityShort -> showDialog(activity, activity.getString(R.string.app_header_name), false, false)
                DialogVersion.AfterRadioPlay -> showDialog(activity, activity.getString(R.string.TRANS_POPUP_PRIVACY_AFTER_SUCCESS), true, false)
            }
        }
    }

    fun disableConsentDialog(application: Application) {
        PreferenceManager.getDefaultSharedPreferences(application).edit {
            putBoolean(PREF_TOPS_MENU_DIALOG_DISPLAYED, true)
        }
    }

    private fun showDialog(activity: AppCompatActivity, title: String, continueMiddle: Boolean, showClose: Boolean) {
        val application = activity.application
        // When the tagged fragment already exists, this returns before touching the preference
        // flag.
        if (activity.supportFragmentManager.findFragmentByTag(TOPS_MENU_DIALOG_TAG) != null) {
            return
        }

        // The flag is written before the dialog is shown, so the dialog will not come back on a
        // later launch even if the user never taps anything.
        disableConsentDialog(application)

        DataCollectionWarningDialog
            .newInstance(title, continueMiddle, showClose)
            .show(activity.supportFragmentManager, TOPS_MENU_DIALOG_TAG)
    }

    /**
     * Maps the remote number to a version, for example 3 to MainActivityShort. A missing key, any
     * number outside 1 to 4, or any Throwable while reading yields None.
     */
    private fun getRemoteDialogVersion(): DialogVersion {
        try {
            val config = FirebaseRemoteConfig.getInstance()
            if (!config.all.containsKey("POPUP_CONSENT_WARNING")) {
                return DialogVersion.None
            }
            val popupConsentWarning = config.getValue("POPUP_CONSENT_WARNING").asLong()
            val dialogVersion = when (popupConsentWarning) {
                1L -> DialogVersion.MainActivityLongTitle
                2L -> DialogVersion.MainActivityLongTitleWithClose
                3L -> DialogVersion.MainActivityShort
                4L -> DialogVersion.AfterRadioPlay
                else -> DialogVersion.None
            }
            return dialogVersion
        } catch (error: Throwable) {

        }
        return DialogVersion.None
    }

}
