/*
 * Shows a web page in a frameless dialog sized to 90% of the screen width and height, with a
 * progress bar shown until the page finishes loading and a close button that dismisses the dialog.
 * Callers create it through newInstance, which stores the URL in the arguments bundle that the url
 * property reads later. The dialog is sized in onCreateDialog and again in onViewCreated, after
 * onCreateView has inflated the binding; onViewCreated then sets up the WebView, whose
 * PageFinishedClient hides the progress bar. The binding is held from onCreateView until
 * onDestroy, which stops any load in progress and clears it.
 */
package com.tordato.countryradios.screens.survey

import android.annotation.SuppressLint
import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.fragment.app.DialogFragment
import com.tordato.countryradios.databinding.WebViewBinding

class WebViewDialogFragment : DialogFragment() {

    /**
     * Non-null only between onCreateView and onDestroy, which the !! in onCreateView and
     * onViewCreated rely on.
     */
    private var binding: WebViewBinding? = null

    private val url: String?
        get() {
            // Throws if the fragment has no arguments; the key must match the one newInstance
            // writes.
            return requireArguments().getString("ARG_WEBVIEW_URL")
        }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)

        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        setStyle(STYLE_NO_FRAME, android.R.style.Theme)

        configureDialogSize(dialog)
        return dialog
    }

    @SuppressLint("SetJavaScriptEnabled")
    fun setupWebView(binding: WebViewBinding) {
        val webView = binding.webView
        webView.settings.javaScriptEnabled = true

        binding.progressBar.visibility = View.VISIBLE
        // The fragment must have been built through newInstance with a URL, otherwise the !!
        // throws here.
        webView.loadUrl(url!!)
        // The client's only job is to hide the progress bar made visible above once a page
        // finishes.
        binding.webView.webViewClient = PageFinishedClient(binding)

        binding.closeButton.setOnClickListener {
            dismiss()
        }
    }

    fun configureDialogSize(dialog: Dialog) {
        val displayMetrics = DisplayMetrics()

        val wm = requireActivity().windowManager

        val window = dialog.window!!

        wm.defaultDisplay.getMetrics(displayMetrics)

        val layoutParams = WindowManager.LayoutParams()
        layoutParams.copyFrom(window.attributes)

        // Example: a 1080 by 2340 pixel display gives a 972 by 2106 window, since toInt truncates
        // the float product.
        layoutParams.width = (displayMetrics.widthPixels * 0.9f).toInt()
        layoutParams.height = (displayMetrics.heightPixels * 0.9f).toInt()

        window.attributes = layoutParams
    }


    companion object Factory {
        fun newInstance(url: String): WebViewDialogFragment {
            val fragment = WebViewDialogFragment()
            val args = Bundle()
            args.putString("ARG_WEBVIEW_URL", url)
            fragment.arguments = args
            return fragment
        }
    }


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding =  WebViewBinding.inflate(layoutInflater)
        return binding!!.root
    }


    override fun onDestroy() {
        // Stops any page still loading before the binding reference is dropped.
        binding?.webView?.stopLoading()
        binding = null
        super.onDestroy()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val dialog = requireDialog()
        configureDialogSize(dialog)
        setupWebView(binding!!)
    }

    class PageFinishedClient(val binding: WebViewBinding): WebViewClient() {
        override fun onPageFinished(view: WebView?, url: String?) {
            binding.progressBar.visibility = View.GONE
        }
    }
}
