/*
 * Keeps a RecyclerView list where regular values and native ad views share one backing list of
 * ItemNativeAdUnion entries. setItems and refreshItems first dispose and drop the old ads. Then,
 * when AppConfig.isLocked, the subclass builds a mixed list; otherwise each value is wrapped as a
 * plain item. Native ad rows get their own view type and holder here, while every other row's
 * type, creation and binding go to the subclass's abstract hooks. Value lookups skip ad entries.
 */
package com.tordato.countryradios.base.adapters

import android.content.Context
import android.content.res.Resources
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.garlano.android.view.layoutInflaterOf
import com.garlano.ituner.ad.natives.NativeAdView2
import com.garlano.ituner.application.AppConfig
import com.garlano.ituner.ui.view.SquareRelativeLayout
import com.tordato.countryradios.R
import com.tordato.countryradios.base.adapters.utils.ItemNativeAdUnion

/**
 * Base adapter that supports item models and optional native ads.
 */
public abstract class ContentNativeAdsAdapter<T> :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Backing list for every read and bind below; adapter positions index straight into it, ads
     * included.
     */
    private val items: MutableList<ItemNativeAdUnion<T>> = mutableListOf()

    /**
     * Rebuilt from the item entries on each read, so ads never appear and later positions shift;
     * e.g. [a, ad, b] gives [a, b].
     */
    public val values: List<T>
        get() = items
            .filterIsInstance<ItemNativeAdUnion.Item<T>>()
            .map { it.value }

    /**
     * Returns the live backing list, not a copy, so it reflects later setItems or refreshItems
     * calls.
     */
    public fun getItems(): List<ItemNativeAdUnion<T>> = items

    /**
     * Ratio used for regular items.
     */
    abstract fun getItemRatio(resources: Resources): Int

    /**
     * Ratio used for native ads; the ad view is sized with its inverse.
     */
    abstract fun getNativeAdRatio(resources: Resources): Int

    /**
     * Chooses by the entry at position: for [a, ad, b], position 1 uses the native ad ratio, and
     * positions 0 and 2 use the item ratio.
     */
    fun getRatioAt(resources: Resources, position: Int) = if (items[position] is ItemNativeAdUnion.NativeAd) {
        getNativeAdRatio(resources)
    } else {
        getItemRatio(resources)
    }

    /**
     * @return the value at [position], or null if it holds a native ad.
     */
    public fun getValueAt(position: Int): T? = (items[position] as? ItemNativeAdUnion.Item<T>)?.value

    /**
     * @return index of item, or -1 if not found.
     *
     * @remark Native ads are not counted in the returned index.
     */
    public fun indexOfItem(item: T?): Int {
        if (items.isEmpty()) {
            return -1
        }
        // The index is counted among values only: for [a, ad, b], indexOfItem(b) is 1 while its
        // adapter position is 2.
        return items
            .filterIsInstance<ItemNativeAdUnion.Item<T>>()
            .indexOfFirst { it.value == item }
    }

    override fun getItemCount() = items.size

    override fun getItemViewType(position: Int) = when (items[position]) {
        is ItemNativeAdUnion.NativeAd -> TYPE_NATIVE_AD
        else -> getOtherItemViewType(position)
    }

    /**
     * Only called for non-ad positions. It must not return 0, which is TYPE_NATIVE_AD and would
     * send the row to the native ad holder and its cast.
     */
    abstract fun getOtherItemViewType(position: Int): Int

    abstract fun createOtherViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder

    abstract fun bindOtherViewHolder(holder: RecyclerView.ViewHolder, position: Int)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        when (viewType) {
            TYPE_NATIVE_AD -> parent.layoutInflaterOf().inflate(R.layout.layout_native_ad, parent, false).let {
                // The holder gets the inverse of the ad ratio, e.g. an ad ratio of 2 sizes the
                // view with 0.5f.
                NativeAdViewHolder(it, 1f / getNativeAdRatio(parent.context.resources))
            }
            else -> createOtherViewHolder(parent, viewType)
        }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int, payloads: MutableList<Any>) {
        // Falls back to a full bind whenever the subclass reports that it did not apply the
        // payloads.
        if (!tryBindPayloads(holder, position, payloads)) {
            onBindViewHolder(holder, position)
        }
    }

    protected abstract fun tryBindPayloads(holder: RecyclerView.ViewHolder, position: Int, payloads: MutableList<Any>): Boolean

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder) {
            is NativeAdViewHolder -> (items[position] as ItemNativeAdUnion.NativeAd<T>).let {
                holder.bindNativeAd(it.nativeAd)
            }
            else -> bindOtherViewHolder(holder, position)
        }
    }

    /**
     * Called after the items were replaced in [setItems].
     */
    protected abstract fun onAdsReset()

    protected abstract fun buildItems(context: Context, values: List<T>): List<ItemNativeAdUnion<T>>

    /**
     * Disposes every ad but leaves the entries in the list; a later setItems or refreshItems
     * removes them.
     */
    public fun releaseAds() {
        releaseNativeAds()
    }

    /**
     * Rebuilds the items from the current values, e.g. to add or drop native ads.
     */
    public fun refreshItems(context: Context) {
        // Rebuilds from the current plain values, so the ads now in the list are discarded and a
        // fresh set is built.
        populateItems(context, values)
        // The size can differ from the old one when ads are added or dropped, so every row is
        // rebound.
        notifyDataSetChanged()
    }

    /** Replaces the data, releasing and removing the current native ads. */
    private fun populateItems(context: Context, values: List<T>) {
        // Ads are disposed before the list is cleared, since after clearing no reference to them
        // is kept here.
        removeNativeAds()
        // When AppConfig.isLocked the subclass decides where ads go; otherwise each value becomes
        // a plain item with no ads.
        val builtItems = if (AppConfig.isLocked) {
            buildItems(context, values)
        } else {
            values.map { ItemNativeAdUnion.Item(it) }
        }
        items.clear()
        items.addAll(builtItems)
    }

    public fun setItems(context: Context, values: List<T>) {
        if (items.isNotEmpty()) {
            // Removal is reported with the old size before the list is replaced, so the
            // RecyclerView sees the count fall to zero and then rise to the new size.
            notifyItemRangeRemoved(0, items.size)
        }
        populateItems(context, values)
        // Runs once the new items are in place but before the insertion is announced.
        onAdsReset()
        notifyItemRangeInserted(0, items.size)
    }

    private fun releaseNativeAds() {
        items.forEach {
            if (it is ItemNativeAdUnion.NativeAd) {
                it.nativeAd.dispose()
            }
        }
    }

    private fun removeNativeAds() {
        releaseNativeAds()
        // Dropping the ad entries shifts later positions down, e.g. [a, ad, b] becomes [a, b].
        items.removeAll { it is ItemNativeAdUnion.NativeAd }
    }

    private class NativeAdViewHolder(
        itemView: View,
        ratio: Float,
    ) : RecyclerView.ViewHolder(itemView) {

        /**
         * Slot inside layout_native_ad that receives the ad view on each bind.
         */
        private val container: ViewGroup = itemView.findViewById(R.id.native_ad_container)

        /**
         * The ratio only takes effect when the inflated root is a SquareRelativeLayout; otherwise
         * it is ignored.
         */
        init {
            (itemView as? SquareRelativeLayout)?.setRatio(ratio)
        }

        /**
         * Detaches the ad from any previous parent first, since an Android view that has a parent
         * cannot be added to another, and a recycled holder can bind the same ad again. loadAd is
         * called only while the ad is idle, so rebinding does not reload it.
         */
        fun bindNativeAd(nativeAd: NativeAdView2) {
            (nativeAd.parent as? ViewGroup)?.removeView(nativeAd)
            container.removeAllViews()
            container.addView(
                nativeAd,
                ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
                )
            )
            if (nativeAd.isIdle()) {
                nativeAd.loadAd()
            }
        }
    }

    private companion object {

        private const val TYPE_NATIVE_AD = 0
    }
}
