/*
 * Shows an ad-consent screen whose texts and button order come from a remote config string, and
 * records the user's yes or no choice. onCreate builds the layout, wires the listeners and shows a
 * spinner, then starts a remote config fetch. When the fetch completes, updateUI fills in the
 * texts and orders the buttons, and the consent layout replaces the spinner. Either button passes
 * the choice to LegacyAdsConsent and closes the screen, while the link text opens a dialog with
 * the privacy policy in a web view.
 */
package com.garlano.coreprovider.ads.legacy

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import com.garlano.coreprovider.ads.R
import com.garlano.coreprovider.ads.databinding.ActivityLegacyConsentBinding
import com.garlano.coreprovider.ads.databinding.WebviewConsentLayoutBinding
import com.garlano.coreprovider.consent.LegacyAdsConsent
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import timber.log.Timber

internal class LegacyConsentActivity : AppCompatActivity() {

    private lateinit var binding: ActivityLegacyConsentBinding
    /**
     * Looks up the string resource named app_header_name in the running app's package at runtime,
     * and resolves it once, on first use.
     */
    private val myAppName: String by lazy {
        getString(
            resources.getIdentifier(
                "app_header_name",
                "string",
                packageName
            )
        )
    }

    companion object {
        /**
         * Builds the explicit intent that callers use to start this screen.
         */
        fun intent(context: Context) = Intent(context, LegacyConsentActivity::class.java)

        /**
         * Any exception from inflating, loading or showing the dialog is logged and swallowed, so
         * the caller gets no sign of failure.
         */
        fun showPrivacyPolicy(activity: Activity) {
            try {
                val consentBinding = WebviewConsentLayoutBinding.inflate(activity.layoutInflater)
                // Keep navigation inside the dialog's web view
                consentBinding.webview.webViewClient = object : WebViewClient() {
                    override fun shouldOverrideUrlLoading(
                        view: WebView,
                        request: WebResourceRequest
                    ): Boolean {
                        // The link is loaded here, so returning true tells the web view the
                        // request is already handled.
                        consentBinding.webview.loadUrl(request.url.toString())
                        return true
                    }
                }
                consentBinding.webview.settings.javaScriptEnabled = true
                consentBinding.webview.loadUrl("https://www.consent-provider.example/mobile/privacy-policy/")
                // The button's lambda is empty, so pressing it only closes the dialog.
                val cancelDialog = AlertDialog.Builder(activity)
                    .setView(consentBinding.root)
                    .setNegativeButton(android.R.string.ok) { dialog, _ -> }
                    .show()

                // The button is styled after show(), because getButton returns null until the
                // dialog has been shown.
                with(cancelDialog.getButton(DialogInterface.BUTTON_NEGATIVE)) {
                    setBackgroundResource(R.drawable.legacy_ripple_consent_close)
                    setTextColor(
                        ContextCompat.getColor(
                            cancelDialog.context,
                            R.color.legacy_consent_light
                        )
                    )
                }
            } catch (ex: Exception) {
                Timber.e(ex, "Error while loading privacy terms")
            }
        }
    }

    /**
     * Assigned in onCreate before the click listeners can fire, so the listeners can use it.
     */
    private lateinit var adsConsent: LegacyAdsConsent

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityLegacyConsentBinding.inflate(layoutInflater)
        setContentView(binding.root)
        binding.tvTitle.text = myAppName
        adsConsent = LegacyAdsConsent.instance
        initClickListeners()
        // The consent layout stays invisible until the fetch callback runs showConsentLayout.
        showLoading()
        firebaseRemoteConfigFetch()
    }

    private fun updateUI(firebaseRemoteConfig: FirebaseRemoteConfig) {
        // The value is split on '|'. Positions 2 to 7 give the texts and position 1 gives the
        // button order. For example, "x|1|A|B|C|D|E|F" sets the messages to A, B and C, the link
        // to D, No to E and Yes to F, and puts Yes first.
        val values = firebaseRemoteConfig.getString("consert_ads").split("|")
        binding.tvMessageFirst.text =
            values.get(2).replace("-app_name-", myAppName)
        binding.tvMessageSecond.text =
            values.get(3).replace("-app_name-", myAppName)
        binding.tvMessageThird.text =
            values.get(4).replace("-app_name-", myAppName)
        binding.tvMessageLink.text = values.get(5).replace("-app_name-", myAppName)
        binding.btnConsentNo.text = values.get(6).replace("-app_name-", myAppName)
        binding.btnConsentYes.text = values.get(7).replace("-app_name-", myAppName)

        // Only "1" puts Yes first, and "2" or any other value puts No first.
        val consentNoFirst = values.get(1)
        when (consentNoFirst) {
            "1" -> showConsentYesFirst()
            "2" -> showConsentNoFirst()
            else -> showConsentNoFirst()
        }
    }

    private fun updateConsent(consented: Boolean) {
        adsConsent.legacyConsentChanged(consented)
    }

    private fun initClickListeners() {
        binding.tvMessageLink.setOnClickListener {
            showPrivacyPolicy(this)
        }

        // Both buttons record the choice and then finish the activity.
        binding.btnConsentYes.setOnClickListener {
            updateConsent(true)
            finish()
        }

        binding.btnConsentNo.setOnClickListener {
            updateConsent(false)
            finish()
        }
    }

    private fun showLoading() {
        binding.crConsentLayout.visibility = View.INVISIBLE
        binding.pbConsentLoading.visibility = View.VISIBLE
    }

    private fun showConsentLayout() {
        binding.pbConsentLoading.visibility = View.INVISIBLE
        binding.crConsentLayout.visibility = View.VISIBLE
    }

    private fun firebaseRemoteConfigFetch() {
        val remote_config = FirebaseRemoteConfig.getInstance()
        // The listener is tied to this activity's lifecycle and runs on both success and failure.
        // updateUI therefore reads whatever values are active, even if this fetch failed.
        remote_config.fetchAndActivate()
            .addOnCompleteListener(this) {
                updateUI(remote_config)
                showConsentLayout()
            }
    }

    /**
     * The same two buttons are removed and added again, so the container's child order decides
     * which one appears first. Calling this again only reorders them.
     */
    private fun showConsentNoFirst() {
        binding.crConsentButtonsContainer.run {
            removeAllViews()
            addView(binding.btnConsentNo)
            addView(binding.btnConsentYes)
        }
    }

    private fun showConsentYesFirst() {
        binding.crConsentButtonsContainer.run {
            removeAllViews()
            addView(binding.btnConsentYes)
            addView(binding.btnConsentNo)
        }
    }
}
