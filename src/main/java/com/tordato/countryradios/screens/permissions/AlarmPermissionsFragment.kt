package com.tordato.countryradios.screens.permissions

import android.Manifest
import android.app.Dialog
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import androidx.fragment.app.DialogFragment
import com.garlano.ituner.utils.ExactAlarmHelper
import com.garlano.mytuner.dataprovider.helpers.BroadcastHelper
import com.tordato.countryradios.StyleRes
import com.tordato.countryradios.databinding.ConstraintButtonBinding

/**
 * Dialog that asks for notification permission (Android 13+) and then exact alarm permission. Once
 * both are held it broadcasts success and dismisses itself.
 */
class AlarmPermissionsFragment : DialogFragment() {

    private var binding: ConstraintButtonBinding? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // setup styling
        setStyle(STYLE_NO_FRAME, StyleRes.AlarmPermissionsDialog)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return super.onCreateDialog(savedInstanceState).apply {
            requestWindowFeature(Window.FEATURE_NO_TITLE)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val binding = ConstraintButtonBinding.inflate(layoutInflater, container, false).also { this.binding = it }
        return binding.root
    }

    override fun onDestroyView() {
        // Cleared before super so the binding does not outlive the view. It is valid only between
        // onCreateView and onDestroyView.
        binding = null
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Non-null here because onCreateView has already set it.
        binding!!.actionButton.setOnClickListener(::onPermissionButtonClick)
    }

    // handle user click on the permissions button
    private fun onPermissionButtonClick(view: View) {
        requestRequiredPermissions()
    }

    private fun requestRequiredPermissions() {
        val activity = requireActivity()

        // POST_NOTIFICATIONS is a runtime permission only from TIRAMISU on. Older versions go
        // straight to the exact alarm check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // 1-step to enable
            // we need to request Notification Permission
            if (!ExactAlarmHelper.notificationsEnabled(activity)) {
                requestPermissions(arrayOf(Manifest.permission.POST_NOTIFICATIONS), 291)
                return // NOTE: next steps are handled in #onRequestPermissionsResult()
            }
        }

        // then the exact alarm permission, which is granted from the system settings
        if (!ExactAlarmHelper.hasExactAlarmPermission(activity)) {
            ExactAlarmHelper.openExactAlarmSettings(requireActivity(), "com.tordato.radios.fi")
            return // NOTE: next step is handled in #onResume()
        }

        onPermissionsGranted()
    }

    private fun onPermissionsGranted() {
        val context = requireContext()

        // notify "I have permissions !"
        BroadcastHelper.sendBroadcast(context, "com.garlano.ui.events.ALARM_PERMISSIONS_SUCCESS")

        // dismiss
        dismiss()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        // 2-steps to enable : we made it to have Notification permission, so we can handle ExactAlarm
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            val iNoti = permissions.indexOf(Manifest.permission.POST_NOTIFICATIONS)
            // If the result lacks this permission (e.g. empty arrays when the request is
            // interrupted), nothing happens until the button is pressed again.
            if (iNoti != -1) {
                // grantResults is parallel to permissions, so the same index holds this
                // permission's result.
                val isNotificationsPermissionsGranted = (grantResults[iNoti] == PackageManager.PERMISSION_GRANTED)
                if (isNotificationsPermissionsGranted) {
                    // next step : ExactAlarm
                    requestRequiredPermissions()
                } else {
                    // open Preferences for user to enable from there
                    openAppSettings()
                }
            }
        }
    }

    private fun openAppSettings() {
        // The "package:<name>" URI opens this app's own details page in system settings.
        val uri = Uri.fromParts("package", requireContext().packageName, null)
        val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, uri)
        startActivity(intent)
    }

    override fun onResume() {
        super.onResume()
        // the permissions may have been granted meanwhile from the system settings
        val alarmPermissionsGranted = ExactAlarmHelper.hasAlarmPermissions(requireContext())
        if (alarmPermissionsGranted) {
            onPermissionsGranted()
        }
    }
}
