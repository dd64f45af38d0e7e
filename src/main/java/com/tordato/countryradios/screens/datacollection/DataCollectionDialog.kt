/*
 * Shows a cancelable dialog with a title, an HTML message whose privacy-policy link is routed to
 * the host, and two buttons that both dismiss it. The host context must implement Listener:
 * onAttach casts it, and both onDismiss and the link click call it. The binding kept from
 * onCreateView lets onViewCreated fill in the text and wire the buttons. Both buttons share one
 * DismissOnce, so dismiss() runs at most once however many clicks arrive.
 */
package com.tordato.countryradios.screens.datacollection

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.URLSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.text.HtmlCompat
import androidx.fragment.app.DialogFragment
import com.tordato.countryradios.DrawableRes
import com.tordato.countryradios.StringRes
import com.tordato.countryradios.databinding.ButtonRowBinding
import java.util.concurrent.atomic.AtomicBoolean

class DataCollectionDialog : DialogFragment() {

    interface Listener {
        fun onPrivacyPolicyRequested()
        fun onDismissed()
    }

    private var listener: Listener? = null
    private var binding: ButtonRowBinding? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Throws ClassCastException if the host does not implement Listener.
        listener = context as Listener
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return Dialog(requireContext(), android.R.style.Theme_Material_Light_Dialog_NoActionBar)
            .apply {
                setCancelable(true)
                setCanceledOnTouchOutside(true)
                // set dialog background
                window?.setBackgroundDrawableResource(DrawableRes.dialogBackground)
            }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val b = ButtonRowBinding.inflate(inflater, container, false)
        binding = b
        return b.root
    }

    override fun onDetach() {
        super.onDetach()
        listener = null
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // Runs on every dismissal path, including back presses and outside touches, because the
        // dialog is cancelable.
        listener!!.onDismissed()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val b = binding!!
        bindMessage(b)
        setupButtons(b)
    }

    private fun bindMessage(b: ButtonRowBinding) {
        // Build the links using HTML
        val privacyPolicyText = getString(StringRes.dataCollectionMessage, "app://PRIVACY_POLICY")
        b.secondaryText.text = getString(StringRes.dataCollectionTitle)
        b.tertiaryText.text =
            HtmlCompat.fromHtml(privacyPolicyText, HtmlCompat.FROM_HTML_MODE_LEGACY)
        b.tertiaryText.linkifyUrls { url ->
            if (url == "app://PRIVACY_POLICY") listener!!.onPrivacyPolicyRequested()
        }
    }

    private fun setupButtons(b: ButtonRowBinding) {
        // true means a dismissal is still pending, and the first invoke flips it to false.
        val dismiss = DismissOnce(AtomicBoolean(true), this)
        b.closeButton.setOnClickListener { this.onCloseButtonClick(dismiss, it) }
        b.actionButton.setOnClickListener { this.onDismissButtonClick(dismiss, it) }
    }

    /**
     * Swaps each URLSpan for a LinkSpan over the same range, so taps go to onClicked instead of
     * opening the URL; LinkMovementMethod is needed for the spans to receive taps.
     */
    private fun TextView.linkifyUrls(onClicked: ((String) -> Unit)?) {
        val spannable = SpannableStringBuilder.valueOf(text)
        val urlSpans = spannable.getSpans(0, spannable.length, URLSpan::class.java)
        urlSpans.forEach {
            val clickableSpan = LinkSpan(onClicked, it)
            spannable.setSpan(
                clickableSpan,
                spannable.getSpanStart(it),
                spannable.getSpanEnd(it),
                Spannable.SPAN_INCLUSIVE_EXCLUSIVE
            )
            // Dropping the original span leaves LinkSpan as the only handler for that range.
            spannable.removeSpan(it)
        }
        text = spannable
        movementMethod = LinkMovementMethod.getInstance()
    }

    private fun onCloseButtonClick(dismiss: () -> Unit, v: View) {
        dismiss()
    }

    private fun onDismissButtonClick(dismiss: () -> Unit, v: View) {
        dismiss()
    }

    private class LinkSpan(
        private val onClicked: ((String) -> Unit)?,
        private val span: URLSpan,
    ) : ClickableSpan() {
        override fun onClick(v: View) {
            onClicked?.invoke(span.url)
        }
    }

    /**
     * getAndSet makes check-and-clear atomic, so a fast tap on close followed by action dismisses
     * once and the second tap is a no-op.
     */
    private class DismissOnce(
        private val pending: AtomicBoolean,
        private val dialog: DataCollectionDialog
    ) : () -> Unit {
        override fun invoke() {
            if (pending.getAndSet(false)) {
                dialog.dismiss()
            }
        }
    }

    companion object
}
