package com.tordato.countryradios.screens.rater

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import com.tordato.countryradios.R

/**
 * Asks the user to rate the app; "rate" opens the app's store page. Any answer closes the screen.
 */
class RaterActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        AlertDialog.Builder(this)
            .setTitle(R.string.rater_title)
            .setMessage(R.string.rater_message)
            .setPositiveButton(R.string.rater_rate) { _, _ -> openStorePage() }
            .setNegativeButton(R.string.rater_later, null)
            .setOnDismissListener { finish() }
            .show()
    }

    private fun openStorePage() {
        val page = Uri.parse("market://details?id=$packageName")
        runCatching { startActivity(Intent(Intent.ACTION_VIEW, page)) }
    }

    companion object {
        fun newIntent(activity: Activity): Intent = Intent(activity, RaterActivity::class.java)
    }
}
