/*
 * Wires either a search adapter or a home tab adapter into a RecyclerView laid out as a span grid.
 * Both functions take the total span, the ad and content span lookups and the ad interval from the
 * application's uiRemoteConfig. This keeps the adapter and its layout manager on the same span
 * count. The layout manager's spanSizeLookup asks the adapter for the span of each position. Each
 * function returns the adapter so the caller can feed it data.
 */
package com.tordato.countryradios.screens.common.adapters

import android.content.Context
import android.view.LayoutInflater
import androidx.appcompat.content.res.AppCompatResources
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.garlano.mytuner.dataprovider.db.objects.UserSelectable
import com.tordato.countryradios.CountryRadiosApplication
import com.tordato.countryradios.base.ui.WrapContentGridLayoutManager
import com.tordato.countryradios.screens.home.tabitem.HomeTabItemAdapter
import com.tordato.countryradios.screens.search.SearchAdapter
import com.tordato.radios.fi.R

object PlayableAdapters {

    fun bindSearchAdapter(context: Context, recyclerView: RecyclerView): SearchAdapter {
        // This is read from the application singleton, so CountryRadiosApplication.instance must
        // be set before this function runs.
        val uiRemoteConfig = CountryRadiosApplication.instance.uiRemoteConfig
        val searchAdapter = SearchAdapter(
            inflater = LayoutInflater.from(context),
            placeholderImage = AppCompatResources.getDrawable(
                context,
                R.drawable.mytuner_vec_placeholder_stations
            )!!,

            totalSpan = uiRemoteConfig.totalSpan,
            adsSpanLookup = uiRemoteConfig.adsSpanLookup,
            contentSpanLookup = uiRemoteConfig.contentSpanLookup,
            adIntervalLambda = uiRemoteConfig.adapterAdInterval,
        )
        val layoutManager = WrapContentGridLayoutManager(
            context,
            uiRemoteConfig.totalSpan
        )
        // Without this lookup, GridLayoutManager gives every item one span. Here the adapter
        // computes each position's width from the context's resources.
        layoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                return searchAdapter.getSpanSize(context.resources, position)
            }
        }
        recyclerView.adapter = searchAdapter
        recyclerView.layoutManager = layoutManager
        return searchAdapter
    }

    /**
     * This does the same wiring as bindSearchAdapter, with the adapter typed by the UserSelectable
     * subtype T that it shows.
     */
    fun <T : UserSelectable> bindHomeTabItemAdapter(
        context: Context,
        recyclerView: RecyclerView
    ): HomeTabItemAdapter<T> {
        val uiRemoteConfig = CountryRadiosApplication.instance.uiRemoteConfig
        val adapter = HomeTabItemAdapter<T>(
            inflater = LayoutInflater.from(context),
            placeholderImage = AppCompatResources.getDrawable(
                context,
                R.drawable.mytuner_vec_placeholder_stations
            )!!,

            totalSpan = uiRemoteConfig.totalSpan,
            adsSpanLookup = uiRemoteConfig.adsSpanLookup,
            contentSpanLookup = uiRemoteConfig.contentSpanLookup,
            adIntervalLambda = uiRemoteConfig.adapterAdInterval,
        )
        val layoutManager = WrapContentGridLayoutManager(
            context,
            uiRemoteConfig.totalSpan
        )
        layoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                // context.resources is read on every call rather than captured once, so spans
                // follow whatever resources the context returns at layout time.
                return adapter.getSpanSize(context.resources, position)
            }
        }
        recyclerView.adapter = adapter
        recyclerView.layoutManager = layoutManager
        return adapter
    }
}
