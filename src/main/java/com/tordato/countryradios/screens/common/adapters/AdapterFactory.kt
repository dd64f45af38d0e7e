/*
 * Builds the home and search grids. Each function creates its adapter from the application's
 * remote UI config and a drawable, then wires in a grid layout manager whose per-item span comes
 * from that adapter. The adapter must exist before the span lookup is created, because the lookup
 * captures it. Both functions return the adapter so callers can feed it data.
 */
package com.tordato.countryradios.screens.common.adapters

import android.content.Context
import androidx.appcompat.content.res.AppCompatResources
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.tordato.countryradios.CountryRadiosApplication
import com.tordato.countryradios.DrawableRes
import com.tordato.countryradios.base.ui.WrapContentGridLayoutManager
import com.tordato.countryradios.screens.home.tabitem.TabItemAdapter
import com.tordato.countryradios.screens.search.SearchResultsAdapter

object AdapterFactory {
    /**
     * The drawable lookup uses !!, so a missing resource throws here instead of passing null to
     * the adapter.
     */
    fun bindHomeList(context: Context, recyclerView: RecyclerView): TabItemAdapter {
        val cfg = CountryRadiosApplication.instance.uiRemoteConfig
        val adapter = TabItemAdapter(
            AppCompatResources.getDrawable(context, DrawableRes.drawableU)!!,
            cfg.columnCount,
            cfg.fourColumnsProvider,
            cfg.oneOrFourColumnsProvider,
            cfg.columnCountProvider
        )
        val layoutManager = WrapContentGridLayoutManager(context, cfg.columnCount)
        // Each item's span is decided by the adapter
        layoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            // GridLayoutManager rejects a span larger than its span count, so getRatioAt must
            // return a value from 1 up to cfg.columnCount.
            override fun getSpanSize(position: Int): Int {
                return adapter.getRatioAt(context.resources, position)
            }
        }
        recyclerView.adapter = adapter
        recyclerView.layoutManager = layoutManager
        return adapter
    }

    /**
     * Same wiring as bindHomeList, with SearchResultsAdapter in place of TabItemAdapter.
     */
    fun bindSearchList(context: Context, recyclerView: RecyclerView): SearchResultsAdapter {
        val cfg = CountryRadiosApplication.instance.uiRemoteConfig
        val adapter = SearchResultsAdapter(
            AppCompatResources.getDrawable(context, DrawableRes.drawableU)!!,
            cfg.columnCount,
            cfg.fourColumnsProvider,
            cfg.oneOrFourColumnsProvider,
            cfg.columnCountProvider
        )
        val layoutManager = WrapContentGridLayoutManager(context, cfg.columnCount)
        // Each item's span is decided by the adapter
        layoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                return adapter.getRatioAt(context.resources, position)
            }
        }
        recyclerView.adapter = adapter
        recyclerView.layoutManager = layoutManager
        return adapter
    }
}
