/*
 * Lists podcast episodes in a RecyclerView, with native ads mixed in through the base ads adapter.
 * buildItems interleaves ad views with the episodes, and bindOtherViewHolder fills episode rows.
 * updateSelection highlights the row whose media ID matches the playing session. Each row holder
 * keeps only a weak reference to the adapter, and through it reads the current location for
 * subtitles and passes clicks to itemClickListener.
 */
package com.tordato.countryradios.screens.podcasts

import android.content.Context
import android.content.res.Resources
import android.graphics.drawable.Drawable
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.content.res.AppCompatResources
import androidx.recyclerview.widget.RecyclerView
import com.garlano.android.view.layoutInflaterOf
import com.garlano.ituner.ad.natives.NativeAdView2
import com.garlano.ituner.media.service2.session.mapping.MediaSessionMapping
import com.garlano.ituner.ui.view.SquareRelativeLayout
import com.garlano.ituner.usecases.location.LocationUseCase
import com.garlano.mytuner.dataprovider.db.objects.PodcastEpisode
import com.tordato.countryradios.DrawableRes
import com.tordato.countryradios.IdRes
import com.tordato.countryradios.IntegerRes
import com.tordato.countryradios.LayoutRes
import com.tordato.countryradios.base.adapters.ContentNativeAdsAdapter
import com.tordato.countryradios.base.adapters.utils.ItemNativeAdUnion
import com.tordato.countryradios.base.adapters.utils.NativeAdInserter
import com.squareup.picasso.Picasso
import java.lang.ref.WeakReference

/**
 * The location source defaults to the shared instance and is read again on every ads reset.
 */
class PodcastEpisodesAdapter(
        context: Context,
        private val getLocation: LocationUseCase = LocationUseCase.instance
) : ContentNativeAdsAdapter<PodcastEpisode>() {

    // --- Listener

    interface OnItemClickListener {
        fun onItemClick(item: PodcastEpisode)
    }

    /**
     * When null, row clicks are dropped.
     */
    var itemClickListener: OnItemClickListener? = null

    /**
     * Loaded once and shared by every row as both the loading image and the error image; the !!
     * throws if the drawable cannot be resolved.
     */
    private val placeholder: Drawable = AppCompatResources.getDrawable(context, DrawableRes.ic_radio_placeholder)!!
    /**
     * An index into the full item list, ads included, so it lines up with adapter positions.
     */
    private var selectedPosition = RecyclerView.NO_POSITION

    override fun getNativeAdRatio(resources: Resources): Int = resources.getInteger(IntegerRes.native_ad_ratio)
    override fun getItemRatio(resources: Resources): Int = resources.getInteger(IntegerRes.item_ratio)

    /**
     * Captured at construction and refreshed only in onAdsReset; holders read it while binding.
     */
    private var currentLocation = getLocation.getCurrentLocation()

    override fun createOtherViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = parent.layoutInflaterOf()
        return when (viewType) {
            // Only one non-ad row type exists, and any other viewType is rejected.
            TYPE_PODCAST -> EpisodeViewHolder(inflater.inflate(LayoutRes.layout_podcast_episode, parent, false), WeakReference(this))
            else -> throw IllegalArgumentException("Unrecognized viewType=$viewType")
        }
    }

    override fun getOtherItemViewType(position: Int): Int = TYPE_PODCAST

    // --- Ads

    override fun buildItems(context: Context, items: List<PodcastEpisode>): List<ItemNativeAdUnion<PodcastEpisode>> {
        // Passes the inserter a factory for native-ad views, the episodes, the ad ratio and the
        // configured ad interval.
        return NativeAdInserter.insertNativeAdsEvery(
                { NativeAdView2(context).apply {
                    setLayoutResource(LayoutRes.layout_native_ad)
                }},
                items,
                getNativeAdRatio(context.resources),
                context.resources.getInteger(IntegerRes.native_ad_interval),
        )
    }

    /**
     * Returning false reports the payload as not handled here, including the true payload sent by
     * updateSelection.
     */
    override fun tryBindPayloads(holder: RecyclerView.ViewHolder, position: Int, payloads: MutableList<Any>): Boolean {
        return false // not handled here
    }

    override fun bindOtherViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
        // The content is bound only when the position yields an episode and the holder is an
        // episode holder; the ratio and selection below still apply.
        val item = getValueAt(position)
        if (item != null && viewHolder is EpisodeViewHolder) viewHolder.bind(item, placeholder)

        val view = viewHolder.itemView
        if (view is SquareRelativeLayout) {
            val resources = view.resources
            // For example, an item_ratio of 2 gives a view ratio of 0.5.
            view.ratio = 1f / getItemRatio(resources)
        }
        // Set on every bind, so a recycled view loses a stale highlight.
        view.isSelected = (position == selectedPosition)
    }

    fun updateSelection(playerState: Boolean, mediaMapping: MediaSessionMapping?) {
        val previousSelectedPosition = selectedPosition
        // For items [ad, episode A, episode B] with B playing, the result is 2. When nothing
        // matches, indexOfFirst returns -1, which equals NO_POSITION.
        selectedPosition = if (mediaMapping == null || getItems().isEmpty() || !playerState) RecyclerView.NO_POSITION else {
            getItems().indexOfFirst { item -> item is ItemNativeAdUnion.Item && mediaMapping.matches(item.value.mediaID) }
        }
        // The old row is refreshed to clear its highlight before the new row is marked.
        if (previousSelectedPosition != RecyclerView.NO_POSITION) {
            notifyItemChanged(previousSelectedPosition)
        }
        if (selectedPosition != RecyclerView.NO_POSITION) {
            notifyItemChanged(selectedPosition, true)
        }
    }

    /**
     * Ad reinsertion shifts positions, so the saved selection is cleared and the location is read
     * again.
     */
    override fun onAdsReset() {
        selectedPosition = RecyclerView.NO_POSITION
        currentLocation = getLocation.getCurrentLocation() // refresh the location
    }

    // --- Interactions

    private fun handleItemClick(position: Int) {
        // A position with no episode value produces no callback.
        getValueAt(position)?.let { item ->
            itemClickListener?.onItemClick(item)
        }
    }

    /**
     * When the adapter has been collected, subtitles get a null location and clicks are ignored.
     */
    private class EpisodeViewHolder(
        itemView: View,
        private val adapter: WeakReference<PodcastEpisodesAdapter>
    ) : RecyclerView.ViewHolder(itemView), View.OnClickListener {

        /**
         * The favorite button and the image are optional in the row layout, so both are nullable.
         */
        private val favoriteButton: ImageButton? = itemView.findViewById(IdRes.favorites_image)
        private val imageView: ImageView? = itemView.findViewById(IdRes.image)
        private val titleView: TextView = itemView.findViewById(IdRes.title)
        private val subtitleView: TextView = itemView.findViewById(IdRes.subtitle)

        fun bind(item: PodcastEpisode, placeholder: Drawable) {
            val title: String = item.getTitle()
            // Inside with, this is the possibly-null adapter, so the location passed may be null.
            val subtitle: String = with (adapter.get()) { item.getSubTitle(this?.currentLocation) }

            titleView.text = title
            subtitleView.text = subtitle

            val imageURL: String = item.imageURL
            loadImage(imageURL, placeholder)
        }

        private fun loadImage(url: String, placeholder: Drawable) {
            val imageView = imageView ?: return

            val picasso = Picasso.get()
            // The pending load is cancelled before the placeholder is set, so an older request
            // cannot paint a recycled row.
            picasso.cancelRequest(imageView)
            imageView.setImageDrawable(placeholder)
            // An empty URL leaves only the placeholder.
            if (url.isNotEmpty()) {
                picasso.load(url)
                    .tag(itemView.context)
                    .placeholder(placeholder)
                    .error(placeholder)
                    .into(imageView)
            }
        }

        override fun onClick(view: View?) {
            val adapter = adapter.get() ?: return
            // The position is NO_POSITION while the row is not bound to the adapter, and the click
            // is then ignored.
            val pos = bindingAdapterPosition
            if (pos != RecyclerView.NO_POSITION) {
                // Only a click on a view whose ID matches the row's own ID fires the item
                // callback; clicks from other IDs fall through.
                when (view!!.id) {
                    itemView.id -> {
                        // main, clicked item
                        adapter.handleItemClick(pos)
                    }
                }
            }
        }

        /**
         * Both listeners are attached once, when the holder is created.
         */
        init {
            favoriteButton?.setOnClickListener(this)
            itemView.setOnClickListener(this)
        }
    }

    companion object {
        /**
         * The single view type for episode rows.
         */
        private const val TYPE_PODCAST = 1
    }
}
