package com.tordato.countryradios.screens.main

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import androidx.core.os.bundleOf
import androidx.core.view.doOnAttach
import androidx.lifecycle.lifecycleScope
import androidx.navigation.NavController
import androidx.navigation.NavDestination.Companion.hierarchy
import androidx.navigation.NavGraph
import androidx.navigation.NavGraph.Companion.findStartDestination
import androidx.navigation.fragment.NavHostFragment
import androidx.navigation.navOptions
import android.support.v4.media.session.MediaControllerCompat
import com.garlano.ituner.ad.AppOpenAdManager
import com.garlano.ituner.media.service2.MediaService2
import com.garlano.ituner.media.service2.connection.MediaConnection
import com.garlano.mytuner.dataprovider.db.objects.MediaItem
import com.garlano.mytuner.dataprovider.db.objects.Podcast
import com.tordato.countryradios.CountryRadiosApplication
import com.tordato.countryradios.CrNavGraphMainDirections
import com.tordato.countryradios.R
import com.tordato.countryradios.billing.PremiumPurchaser
import com.tordato.countryradios.common.RaterConfigProvider
import com.tordato.countryradios.common.miniplayer.MiniPlayerFragment
import com.tordato.countryradios.common.usecases.AppResetUseCase
import com.tordato.countryradios.databinding.MainActivityBinding
import com.tordato.countryradios.notifications.recentcontent.RecentContentAlarmScheduler
import com.tordato.countryradios.parsers.applinks.AppLinkParser
import com.tordato.countryradios.parsers.messaging.BundleNavigationParser
import com.tordato.countryradios.parsers.model.NavigationTarget
import com.tordato.countryradios.screens.common.tooltips.TooltipBalloons
import com.tordato.countryradios.screens.common.tooltips.TooltipManager
import com.tordato.countryradios.screens.common.tooltips.parsing.TooltipData
import com.tordato.countryradios.screens.datacollection.DataCollectionDialog
import com.tordato.countryradios.screens.datacollection.DataCollectionWarningDialog
import com.tordato.countryradios.screens.datacollection.DataCollectionWarningRemote
import com.tordato.countryradios.screens.home.recents.RecentsViewModel
import kotlinx.coroutines.launch

/**
 * The app's shell: the main graph under the bottom bar, the mini player, and what the list screens
 * ask of it through [MainViewModel] (play an item, open a podcast, open search). Deep links and
 * push extras forwarded by the splash screen are handled here.
 */
class MainActivity : AppCompatActivity(), DataCollectionDialog.Listener, DataCollectionWarningDialog.Listener {

    private lateinit var binding: MainActivityBinding
    private lateinit var navController: NavController
    private val viewModel: MainViewModel by viewModels()
    private val recentsViewModel: RecentsViewModel by viewModels()
    private lateinit var mediaConnection: MediaConnection

    /** Whether the radio or podcast of the deep link being resolved also goes to the library. */
    private var addDeeplinkToLibrary = false

    /** A play request made before the media session answered; sent once the controller is ready. */
    private var pendingPlay: Pair<String, Bundle?>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = MainActivityBinding.inflate(layoutInflater)
        setContentView(binding.root)
        AppOpenAdManager.handleOnCreate(this)

        val navHost = supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment
        navController = navHost.navController
        setupBottomNavigation()

        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .replace(R.id.fragment_container, MiniPlayerFragment())
                .commit()
        }

        mediaConnection = MediaConnection(this, MediaService2::class.java)
        mediaConnection.setStateListener(object : MediaConnection.ConnectionCallback {
            override fun onControllerReady(controller: MediaControllerCompat) {
                pendingPlay?.let { (mediaId, extras) ->
                    pendingPlay = null
                    controller.transportControls.playFromMediaId(mediaId, extras)
                }
            }

            override fun onDisconnected() {}
        })

        observeViewModel()

        if (savedInstanceState == null) {
            handleIntent(intent)
            DataCollectionWarningRemote.showDynamicDialog(this, DataCollectionWarningRemote.Origin.MainActivityCreated)
            RecentContentAlarmScheduler.scheduleAlarm(application)
            // In the consent region the form is asked for once the consent info is in (settings forces it with true).
            val consent = CountryRadiosApplication.instance.adsConsent
            consent.whenPreloadFinished { _, _, needsConsent -> if (needsConsent) consent.showConsentForm(this, false) }
            lifecycleScope.launch {
                TooltipManager.showTooltipIfNeeded(this@MainActivity, CountryRadiosApplication.instance.uiRemoteConfig)
                RaterConfigProvider.launchRater(this@MainActivity)
            }
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        setIntent(intent)
        handleIntent(intent)
    }

    override fun onStart() {
        super.onStart()
        mediaConnection.connect()
        AppOpenAdManager.handleOnStart(this, findViewById(R.id.banner_container))
    }

    override fun onStop() {
        super.onStop()
        mediaConnection.disconnect()
        AppOpenAdManager.handleOnStop()
    }

    override fun onDestroy() {
        super.onDestroy()
        AppOpenAdManager.handleOnDestroy()
    }

    // region -------------------- Navigation --------------------

    private fun setupBottomNavigation() {
        val bottomNavigation = binding.bottomNavigation
        bottomNavigation.setOnItemSelectedListener { item ->
            openMenuDestination(item.itemId)
            true
        }
        // Reselecting a tab goes back to its first screen (of a nested graph: its first screen in the back stack, not the graph).
        bottomNavigation.setOnItemReselectedListener { item ->
            navController.currentBackStack.value.firstOrNull { entry ->
                entry.destination !is NavGraph && entry.destination.hierarchy.any { it.id == item.itemId }
            }?.let { navController.popBackStack(it.destination.id, false) }
        }
        navController.addOnDestinationChangedListener { _, destination, _ ->
            val menu = bottomNavigation.menu
            for (i in 0 until menu.size()) {
                val item = menu.getItem(i)
                if (destination.hierarchy.any { it.id == item.itemId }) {
                    item.isChecked = true
                }
            }
        }
    }

    private fun openMenuDestination(destinationId: Int) {
        navController.navigate(destinationId, null, navOptions {
            launchSingleTop = true
            restoreState = true
            popUpTo(navController.graph.findStartDestination().id) {
                saveState = true
            }
        })
    }

    private fun selectMenuItem(itemId: Int) {
        binding.bottomNavigation.selectedItemId = itemId
    }

    // endregion

    // region -------------------- Deep links and push extras --------------------

    private fun handleIntent(intent: Intent?) {
        intent ?: return
        val uri: Uri? = intent.data
        val target = uri?.let { AppLinkParser.parseUri(it) }
            ?: intent.extras?.let { BundleNavigationParser.fromBundle(it) }
            ?: return
        handleTarget(target, uri?.toString())
    }

    private fun handleTarget(target: NavigationTarget, deeplink: String?) {
        when (target) {
            is NavigationTarget.PlayRadio -> {
                addDeeplinkToLibrary = target.addFavorite
                viewModel.handleAction(target, deeplink)
            }
            is NavigationTarget.ShowPodcastEpisodes -> {
                addDeeplinkToLibrary = target.addFavorite
                target.eitherPodcastID?.let { viewModel.loadPodcast(it) }
            }
            is NavigationTarget.OpenHomeTab -> {
                selectMenuItem(R.id.homeNationalsFragment)
                viewModel.selectHomeTab(target.tabKey)
            }
            NavigationTarget.MenuStationsOrLocals -> selectMenuItem(R.id.locals_nav_graph)
            NavigationTarget.MenuPodcasts -> selectMenuItem(R.id.nav_dashboard)
            NavigationTarget.PresentBuyPro -> PremiumPurchaser.showBuyPremiumDialog(this)
        }
    }

    // endregion

    private fun observeViewModel() {
        viewModel.eventsLive.observe(this) { event ->
            when (event) {
                is MainViewModel.MainEvent.ClickedItem -> onItemClicked(event.item, event.statisticsOpenSource)
                MainViewModel.MainEvent.ClickedSearchBar ->
                    navController.navigate(CrNavGraphMainDirections.actionToSearchFragment())
                // The home screen selects the tab and shows the tooltip itself.
                is MainViewModel.MainEvent.DeeplinkSelectHomeTab -> {}
                is MainViewModel.MainEvent.TooltipHighlightHomeTab -> {}
            }
        }
        viewModel.radioDeeplinkLive.observe(this) { deeplink ->
            val info = deeplink?.second ?: return@observe
            info.radio?.let { radio ->
                play(radio.mediaID, null)
                if (addDeeplinkToLibrary && !info.isFavorite) viewModel.addRadioToLibrary(info)
            }
            addDeeplinkToLibrary = false
            viewModel.clearDeeplinks()
        }
        viewModel.podcastDeeplinkLive.observe(this) { info ->
            info ?: return@observe
            info.podcast?.let { podcast ->
                navController.navigate(CrNavGraphMainDirections.actionToPodcastDetailFragment(podcast))
                if (addDeeplinkToLibrary && !info.isFavorite) viewModel.addPodcastToLibrary(info)
            }
            addDeeplinkToLibrary = false
            viewModel.clearDeeplinks()
        }
    }

    /** A podcast opens its episodes; anything else playable starts playing and becomes a recent. */
    private fun onItemClicked(item: MediaItem, statisticsOpenSource: String?) {
        when (item) {
            is Podcast -> navController.navigate(CrNavGraphMainDirections.actionToPodcastDetailFragment(item))
            else -> {
                val extras = statisticsOpenSource?.let { bundleOf("tordato.STATISTICS" to it) }
                play(item.mediaID, extras)
                recentsViewModel.recordPlay(item)
                AppResetUseCase.resetData(true)
                DataCollectionWarningRemote.showDynamicDialog(this, DataCollectionWarningRemote.Origin.PlayableStartSuccess)
            }
        }
    }

    private fun play(mediaId: String, extras: Bundle?) {
        val controller = mediaConnection.controller
        if (controller != null) {
            controller.transportControls.playFromMediaId(mediaId, extras)
        } else {
            pendingPlay = mediaId to extras
        }
    }

    // region -------------------- Tooltips (TooltipManager) --------------------

    fun showParsedTooltip(message: String, type: TooltipData.HighlightHomeTab, preferenceName: String) {
        selectMenuItem(R.id.homeNationalsFragment)
        viewModel.showTooltip(message, type, preferenceName)
    }

    fun showFavoritesTooltip(message: String, preferenceName: String) =
        showMenuTooltip(R.id.favorites_recents_nav_graph, message, preferenceName)

    fun showPodcastsTooltip(message: String, preferenceName: String) =
        showMenuTooltip(R.id.nav_dashboard, message, preferenceName)

    fun showSettingsTooltip(message: String, preferenceName: String) =
        showMenuTooltip(R.id.preferencesFragment, message, preferenceName)

    /** Points at a bottom-bar item; tapping the anchor opens its screen. */
    private fun showMenuTooltip(itemId: Int, message: String, preferenceName: String) {
        val target: View = binding.bottomNavigation.findViewById(itemId) ?: return
        // the balloon shows only on an anchor in the window: at start the bar is not attached yet
        target.doOnAttach { TooltipBalloons.showTooltipForActivity(
            activity = this,
            message = message,
            iconRes = R.drawable.appgen_ic_main_selector,
            target = target,
            preferenceName = preferenceName,
            onAnchorTap = { selectMenuItem(itemId) },
        ) }
    }

    // endregion

    // region -------------------- Consent dialogs --------------------

    private fun openPrivacyPolicy() {
        runCatching {
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.privacy_policy_url))))
        }
    }

    override fun onPrivacyPolicyRequested() = openPrivacyPolicy()

    override fun onDismissed() {}

    override fun clickedShowPrivacyPolicy() = openPrivacyPolicy()

    override fun dismissedDialog() {}

    // endregion
}
