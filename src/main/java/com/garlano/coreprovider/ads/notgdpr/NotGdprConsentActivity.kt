/*
 * Shows a consent screen and stores the user's choice through AdsConsent. onCreate inflates the
 * layout, loads the AdsConsent singleton and wires the buttons. It then sets the app icon and
 * replaces a placeholder name in every text with this app's name before showing the content.
 * Either button saves a choice and closes the activity, while tapping the body text opens more
 * information instead.
 */
package com.garlano.coreprovider.ads.notgdpr

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import com.garlano.coreprovider.ads.databinding.AdsNativeBinding
import com.garlano.coreprovider.consent.AdsConsent

class NotGdprConsentActivity : AppCompatActivity() {

    lateinit var binding: AdsNativeBinding

    lateinit var adsConsent: AdsConsent

    /**
     * Resolved by resource name on first use; if app_header_name is missing, getIdentifier returns
     * 0 and getString throws Resources.NotFoundException.
     */
    val myAppName by lazy { this.getString(resources.getIdentifier("app_header_name", "string", this@NotGdprConsentActivity.packageName)) }

    companion object IntentFactory {
        fun createIntent(context: Context) = Intent(context, NotGdprConsentActivity::class.java)
    }

    fun applyAppIcon() {
        val applicationInfo = packageManager.getApplicationInfo(packageName, 0)
        // An icon id of 0 means the application declares no icon, so the image stays as laid out.
        applicationInfo.icon
            .takeIf { it != 0 }
            ?.let { binding.iconImage.setImageResource(it) }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = AdsNativeBinding.inflate(layoutInflater)
        setContentView(binding.root)

        binding.callToActionText.text = myAppName

        // adsConsent must be set before any click can reach saveConsent, because reading the unset
        // lateinit field throws.
        adsConsent = AdsConsent.getInstance()

        bindClickListeners()

        // Content stays hidden behind the progress bar while the icon and texts are rewritten;
        // showProgress then makes it visible.
        hideProgress()
        applyAppIcon()
        replaceAppName()
        showProgress()
    }

    fun bindClickListeners() {
        with(binding) {
            bodyText.setOnClickListener { MoreInfoNavigator.open(this@NotGdprConsentActivity) }

            // The secondary button records consent as true and the primary button as false; each
            // then closes the screen.
            secondaryButton.setOnClickListener {
                saveConsent(true)
                finish()
            }

            primaryButton.setOnClickListener {
                saveConsent(false)
                finish()
            }
        }
    }

    fun replaceAppName() {
        // The placeholder searched for in the layout texts.
        val applicationName = "myTuner"

        // Replaces the placeholder app name, ignoring case, with this app's name
        val applicationNameRegex = applicationName.toRegex(RegexOption.IGNORE_CASE)
        // A local extension passes each view's current text through the same regex, so a match in
        // any letter case is replaced by myAppName.
        fun CharSequence.replaceWithRegex(newValue: String) = applicationNameRegex.replace(this, newValue)
        with(binding) {
            // The rewritten value is a plain String, so any styling spans on the original text are
            // lost.
            titleText.setText(titleText.text.replaceWithRegex(myAppName))
            headlineText.setText(headlineText.text.replaceWithRegex(myAppName))
            advertiserText.setText(advertiserText.text.replaceWithRegex(myAppName))
            bodyText.setText(bodyText.text.replaceWithRegex(myAppName))
            primaryButton.setText(primaryButton.text.replaceWithRegex(myAppName))
            secondaryButton.setText(secondaryButton.text.replaceWithRegex(myAppName))
        }
    }

    fun showProgress() {
        // Hides the progress bar and shows the content; hideProgress below does the reverse.
        binding.progressBar.visibility = View.INVISIBLE
        binding.contentLayout.visibility = View.VISIBLE
    }

    fun hideProgress() {
        binding.contentLayout.visibility = View.INVISIBLE
        binding.progressBar.visibility = View.VISIBLE
    }

    fun saveConsent(hasConsent: Boolean) {
        // Hands the choice to the shared AdsConsent instance loaded in onCreate.
        adsConsent.setConsent(hasConsent)
    }
}
