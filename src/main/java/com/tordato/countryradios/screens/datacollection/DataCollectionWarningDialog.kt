/*
 * Shows a privacy and data-collection notice as a rounded, cancelable dialog whose title and
 * button layout come from fragment arguments set by newInstance. The host context must implement
 * Listener: onAttach casts it, and the dialog reports both privacy-policy link taps and every
 * dismissal back through it. onViewCreated fills in the texts first and wires the buttons second.
 * The HTML body's links are rewritten into in-app callbacks rather than opened as URLs.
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
import androidx.core.os.bundleOf
import androidx.core.text.HtmlCompat
import androidx.core.view.isVisible
import androidx.fragment.app.DialogFragment
import com.tordato.countryradios.databinding.DialogDataCollectionWarningBinding
import com.tordato.radios.fi.R
import java.util.concurrent.atomic.AtomicBoolean

class DataCollectionWarningDialog: DialogFragment() {

    companion object {
        private const val ARGUMENT_DIALOG_TITLE = "topsmenu.dialog.title"
        private const val ARGUMENT_DIALOG_CONTINUE_MIDDLE = "topsmenu.dialog.continue_middle"
        private const val ARGUMENT_DIALOG_SHOW_CLOSE = "topsmenu.dialog.show_close"

        /**
         * Arguments go into the fragment's Bundle so they are restored when the system recreates
         * the fragment; applyTranslations reads them back with the same keys.
         */
        fun newInstance(title: String, continueMiddle: Boolean, showClose: Boolean) = DataCollectionWarningDialog().apply {
            arguments = bundleOf(
                ARGUMENT_DIALOG_TITLE to title,
                ARGUMENT_DIALOG_CONTINUE_MIDDLE to continueMiddle,
                ARGUMENT_DIALOG_SHOW_CLOSE to showClose
            )
        }
    }

    /**
     * Implemented by the host Activity, since onAttach casts the attached context to this type.
     */
    interface Listener {
        fun clickedShowPrivacyPolicy()
        fun dismissedDialog()
    }

    private lateinit var binding: DialogDataCollectionWarningBinding
    private var listener: Listener? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Throws ClassCastException when the host context does not implement Listener.
        listener = context as Listener
    }

    override fun onDetach() {
        super.onDetach()
        listener = null
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = Dialog(
            requireContext(),
            android.R.style.Theme_Material_Light_Dialog_NoActionBar
        )
        // Back press and outside taps close the dialog too, and those paths also end in onDismiss.
        dialog.setCancelable(true)
        dialog.setCanceledOnTouchOutside(true)
        dialog.window?.setBackgroundDrawableResource(R.drawable.dialog_rounded_background)
        return dialog
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = DialogDataCollectionWarningBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        applyTranslations(binding)
        initActions(binding)
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // Every way of closing (any of the four buttons, back, or an outside tap) arrives here, so
        // the host gets exactly this one dismissal callback.
        listener!!.dismissedDialog()
    }

    private fun applyTranslations(binding: DialogDataCollectionWarningBinding) {

        // The title must be present, because the non-null assertion throws otherwise; newInstance
        // always stores one.
        val argumentDialogTitle = requireArguments().getString(ARGUMENT_DIALOG_TITLE)!!
        val argumentDialogContinueMiddle = requireArguments().getBoolean(ARGUMENT_DIALOG_CONTINUE_MIDDLE)
        val argumentDialogShowClose = requireArguments().getBoolean(ARGUMENT_DIALOG_SHOW_CLOSE)

        // In-app link intercepted by handleUrlClicks instead of being opened as a real URL
        val privacyPolicyURL = "app://PRIVACY_POLICY"
        // The link target is formatted into the body resource, and fromHtml then turns the
        // resource's anchor into a URLSpan carrying this string, which the when below matches.
        val bodyString = getString(
            R.string.TRANS_POPUP_PRIVACY_BODY,
            privacyPolicyURL
        )

        binding.title.setText(argumentDialogTitle)
        binding.subtitle.setText(getString(R.string.TRANS_POPUP_PRIVACY_SUBTITLE, getString(R.string.app_header_name)))
        binding.message.text = HtmlCompat.fromHtml(bodyString, HtmlCompat.FROM_HTML_MODE_LEGACY)

        binding.btnCloseRed.isVisible = argumentDialogShowClose

        // Exactly one of the two continue buttons is visible: btnContinueAlt when continueMiddle
        // is true, btnContinue otherwise.
        if (argumentDialogContinueMiddle) {
            binding.btnContinue.isVisible = false
            binding.btnContinueAlt.isVisible = true
        } else {
            binding.btnContinue.isVisible = true
            binding.btnContinueAlt.isVisible = false
        }

        // Must run after message.text is set, because handleUrlClicks rebuilds spans from the text
        // currently in the view.
        handleUrlClicks(binding.message) { action ->
            when (action) {
                privacyPolicyURL -> listener!!.clickedShowPrivacyPolicy()
                else -> Unit
            }
        }
    }

    private fun initActions(binding: DialogDataCollectionWarningBinding) {

        // The four buttons share one flag, so only the first tap calls dismiss(). For example, a
        // quick tap on btnContinue followed by btnClose makes getAndSet return true and then
        // false, and the second tap does nothing.
        val canClose = AtomicBoolean(true)
        val actionClose = {
            if (canClose.getAndSet(false)) {
                dismiss()
            }
            Unit
        }

        binding.btnClose.setOnClickListener { actionClose.invoke() }
        binding.btnCloseRed.setOnClickListener { actionClose.invoke() }

        binding.btnContinue.setOnClickListener { actionClose.invoke() }
        binding.btnContinueAlt.setOnClickListener { actionClose.invoke() }
    }

    /**
     * Swaps each URLSpan in the text for a ClickableSpan over the same range that hands the span's
     * url to action. When action is null, the links do nothing when tapped.
     */
    private fun handleUrlClicks(textView: TextView, action: ((String) -> Unit)?) {
        val strBuilder = SpannableStringBuilder.valueOf(textView.text)
        val urls = strBuilder.getSpans(0, strBuilder.length, URLSpan::class.java)
        urls.forEach {
            val span = object : ClickableSpan() {
                override fun onClick(widget: View) {
                    action?.invoke(it.url)
                }
            }
            strBuilder.setSpan(
                span,
                strBuilder.getSpanStart(it), strBuilder.getSpanEnd(it),
                Spannable.SPAN_INCLUSIVE_EXCLUSIVE
            )
            strBuilder.removeSpan(it)
        }
        textView.text = strBuilder
        // Without LinkMovementMethod the TextView does not route taps to ClickableSpan.onClick.
        textView.movementMethod = LinkMovementMethod.getInstance()
    }


}
