/*
 * Fetches the "pro_upgrade" product from the billing manager and publishes the result as ViewState
 * values. It posts a loading state first, then either the loaded product or an empty state that
 * carries a reason or an exception. Loading starts once, when the view model is created, and the
 * nested factory supplies its BillingManager.
 */
package com.tordato.countryradios.screens.buypremium

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import com.garlano.android.lifecycle.asViewLifecycleOwner
import com.garlano.coreprovider.billing.BillingManager
import com.tordato.countryradios.base.viewmodel.ViewState
import com.google.firebase.crashlytics.FirebaseCrashlytics
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

internal class PremiumViewModel(
    private val billing: BillingManager
) : ViewModel() {

    class PremiumViewModelFactory(
        private val billing: BillingManager
    ) : ViewModelProvider.Factory {
        override fun <U : ViewModel> create(modelClass: Class<U>): U =
            PremiumViewModel(
                billing
            ) as U
    }

    private val priceData = MutableLiveData<ViewState<*>>()

    /**
     * priceData is declared above this block because initializers run in order and loadPrice
     * writes to it.
     */
    init {
        loadPrice()
    }

    val liveData = priceData.asViewLifecycleOwner()

    fun loadPrice() {
        viewModelScope.launch(Dispatchers.Main) {
            priceData.postValue(ViewState.LoadingState)

            val result = try {
                val purchase =
                    billing.getProduct("pro_upgrade")
                when (purchase) {
                    null -> ViewState.EmptyState("getPriceData() returned null")
                    else -> {
                        // On success this holds the loaded state back one second, so the loading
                        // state stays up for at least that long.
                        delay(1000)
                        ViewState.LoadedState(purchase)
                    }
                }
            }
            catch (exception: Throwable) {
                // Any failure while fetching is reported to Crashlytics and turned into an empty
                // state rather than escaping the coroutine.
                FirebaseCrashlytics.getInstance().recordException(exception)
                ViewState.EmptyState(exception)
            }

            priceData.postValue(result)
        }
    }
}
