package com.tordato.countryradios.screens.regions

import android.os.Looper
import com.garlano.ituner.BaseApplicationTest
import com.garlano.ituner.repositories.ContentRepository
import com.garlano.ituner.usecases.location.LocationUseCase
import com.tordato.countryradios.base.viewmodel.ViewState
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = BaseApplicationTest.TestApp::class)
class RegionsViewModelTest {

    @Test
    fun loadsTheRegionsOfTheBundledCatalogueWithTheirStationCounts() {
        val viewModel = RegionsViewModel(ContentRepository(LocationUseCase.instance))
        val deadline = System.currentTimeMillis() + 10_000
        while (viewModel.uiState.value !is ViewState.LoadedState && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        val regions = (viewModel.uiState.value as ViewState.LoadedState).data
        assertTrue(regions.isNotEmpty())
        assertTrue(regions.any { it!!.stationsCount > 0 })
    }
}
