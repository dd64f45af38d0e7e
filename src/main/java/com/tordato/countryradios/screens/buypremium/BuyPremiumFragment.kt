/*
 * Shows a dialog that offers the "pro_upgrade" in-app product, with its price, a computed
 * pre-discount price and links to the ad consent and options screens. The billing manager is read
 * lazily from the application instance and passed to a PremiumViewModel through its factory. The
 * view model's LiveData drives renderState, which switches the layout between loading, error and
 * loaded. Tapping the container dismisses the dialog and starts the purchase through
 * PremiumPurchaser, while the back button only dismisses.
 */
package com.tordato.countryradios.screens.buypremium

import android.graphics.Paint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.viewModels
import com.garlano.android.showToastOnMainThread
import com.garlano.coreprovider.ads.notgdpr.MoreInfoNavigator
import com.garlano.coreprovider.billing.BillingManager
import com.garlano.coreprovider.billing.model.BillingPurchase
import com.garlano.coreprovider.billing.utils.PriceFormatter
import com.garlano.ituner.BaseApplication
import com.tordato.countryradios.StyleRes
import com.tordato.countryradios.base.viewmodel.ViewState
import com.tordato.countryradios.billing.PremiumPurchaser
import com.tordato.countryradios.databinding.StationItemBinding
import java.util.Locale
import java.util.concurrent.atomic.AtomicBoolean

class BuyPremiumFragment :

    DialogFragment() {

    companion object {

        /**
         * Function object that reads the billing module from the application singleton; it is the
         * lazy initializer for billing, so the lookup happens on first use.
         */
        private object BillingGetter : () -> BillingManager { override fun invoke() = BaseApplication.getInstance().billingModule }

    }

    private val billing by lazy(BillingGetter)
    internal val viewModel: PremiumViewModel by viewModels {
        PremiumViewModel.PremiumViewModelFactory(
            billing
        )
    }
    override fun getTheme() = StyleRes.buyPremiumDialogTheme

    /**
     * Set in onCreateView. onViewCreated assumes it is non-null, and renderState returns early
     * when it is null.
     */
    private var binding: StationItemBinding? = null

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = StationItemBinding.inflate(inflater, container, false)
        return binding!!.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        bindClicks(binding!!)

        viewModel.liveData.observe(viewLifecycleOwner) { viewState ->
            renderState(viewState)
        }
    }

    fun startPurchase() {
        PremiumPurchaser.purchaseInAppSku(billing, requireActivity(), "pro_upgrade")
    }

    // Price before discount: 2.5 times the real price, rounded down to whole units, ending in .79
    fun formatDiscountPrice(purchase: BillingPurchase, locale: Locale) =
        PriceFormatter.format(((purchase.priceMicros / 40 * 100) / 1000000) * 1000000 + 790000, purchase.currencyCode, locale)


    fun bindClicks(binding: StationItemBinding) {

        // Makes sure the dialog is dismissed only once
        val shouldClose = AtomicBoolean(true)
        // Shared by the back button and the container. getAndSet clears the flag on the first
        // call, so later calls skip dismiss().
        val close: () -> Unit = { if (shouldClose.getAndSet(false)) dismiss() }

        binding.backButton.setOnClickListener { close() }

        binding.primaryButton.setOnClickListener { MoreInfoNavigator.showConsent(requireActivity()) }
        // OR-ing in the underline flag keeps any paint flags the button already has.
        binding.primaryButton.paintFlags = binding.primaryButton.paintFlags or Paint.UNDERLINE_TEXT_FLAG

        binding.secondaryButton.setOnClickListener { MoreInfoNavigator.showOptions(requireActivity()) }
        binding.secondaryButton.paintFlags = binding.secondaryButton.paintFlags or Paint.UNDERLINE_TEXT_FLAG
        binding.container.setOnClickListener { close(); startPurchase() }
    }


    fun renderState(state: ViewState<*>) {
        val binding = binding ?: return

        // EmptyState is matched by type and LoadingState by identity. Each branch sets the
        // visibility of the same four views, so nothing from the previous state's layout lingers.
        when (state) {
            is ViewState.EmptyState -> {
                binding.loadingBar.visibility = View.INVISIBLE
                binding.subtitleText.visibility = View.VISIBLE

                binding.container.visibility = View.INVISIBLE
                binding.logoImage.visibility = View.INVISIBLE
                // On error the subtitle is the only one of these views left visible, and the
                // message itself appears as a toast.
                showToastOnMainThread("Error showing price data")
            }
            ViewState.LoadingState -> {
                binding.loadingBar.visibility = View.VISIBLE
                binding.subtitleText.visibility = View.GONE

                binding.container.visibility = View.INVISIBLE
                binding.logoImage.visibility = View.INVISIBLE
            }
            is ViewState.LoadedState<*> -> {
                val locale = Locale.getDefault()
                val price = PriceFormatter.formatPrice(state.purchase as BillingPurchase, locale)
                // For a price of 1,990,000 micros, 1,990,000 / 40 * 100 = 4,975,000, which
                // truncates to 4,000,000; adding 790,000 gives 4.79 in the purchase currency.
                val discountPrice = formatDiscountPrice(state.purchase as BillingPurchase, locale)

                binding.loadingBar.visibility = View.INVISIBLE
                binding.subtitleText.visibility = View.GONE

                binding.detailText.text = price
                binding.countText.text = discountPrice

                binding.container.visibility = View.VISIBLE
                binding.logoImage.visibility = View.VISIBLE
            }
        }
    }
}
