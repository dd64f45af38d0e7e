/*
 * Shows search results as a grid or as a list with native ad cells mixed in, and reports item
 * clicks and favorite toggles to a listener. The base adapter gets its rows from buildItems, which
 * interleaves ads at an interval from AdIntervalProvider. gridMode is read both when rows are
 * built and when view types are chosen, so changing it without rebuilding leaves ad placement
 * computed for the other mode. selectedPosition marks the row matching the playing session and is
 * refreshed through payload updates. View holders keep the adapter only through a WeakReference
 * and route clicks back to its private handlers.
 */
package com.tordato.countryradios.screens.search

import android.content.Context
import android.content.res.Resources
import android.graphics.drawable.Drawable
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.garlano.mytuner.dataprovider.db.objects.MediaObject
import com.garlano.android.view.layoutInflaterOf
import com.garlano.ituner.BaseApplication
import com.garlano.ituner.ad.natives.NativeAdView2
import com.garlano.ituner.media.service2.session.mapping.MediaSessionMapping
import com.garlano.ituner.ui.view.SquareRelativeLayout
import com.garlano.ituner.usecases.location.LocationUseCase
import com.garlano.mytuner.dataprovider.db.objects.Location2
import com.garlano.mytuner.dataprovider.db.objects.MediaItem
import com.garlano.mytuner.dataprovider.db.objects.userdata.UserSelectionManager
import com.tordato.countryradios.R
import com.tordato.countryradios.base.adapters.ContentNativeAdsAdapter
import com.tordato.countryradios.base.adapters.utils.ItemNativeAdUnion
import com.tordato.countryradios.base.adapters.utils.NativeAdInserter
import com.tordato.countryradios.screens.common.adapters.AdIntervalProvider
import com.tordato.countryradios.screens.common.adapters.FlagAwareColumnCountProvider
import com.squareup.picasso.Picasso
import java.lang.ref.WeakReference

/**
 * Search results adapter, shown either as a grid (ItemViewHolder)
 * or as a list with a favorite button (FavoriteItemViewHolder), with native ads in between.
 */
class SearchResultsAdapter(
    private val placeholder: Drawable,
    private val spanWidth: Int,
    private val adSpanSize: FlagAwareColumnCountProvider,
    private val contentSpanSize: FlagAwareColumnCountProvider,
    private val adInterval: AdIntervalProvider,
    private val locationUseCase: LocationUseCase = LocationUseCase.instance
) : ContentNativeAdsAdapter<MediaItem>() {

    /**
     * Selects the grid or list view holder, the column counts passed to both span providers, and
     * the ad insertion routine.
     */
    var gridMode: Boolean = false
    /**
     * Indexes the full row list, ad rows included, because updateSelection searches getItems().
     */
    private var selectedPosition: Int = RecyclerView.NO_POSITION
    /**
     * Read at construction and refreshed only in onAdsReset; list rows pass it to getSubTitle for
     * their subtitles.
     */
    private var location: Location2? = locationUseCase.getCurrentLocation()
    var listener: OnItemActionListener? = null

    override fun getNativeAdRatio(resources: Resources): Int =
        adSpanSize.columnCount(resources, gridMode)

    /**
     * bindOtherViewHolder also uses this count to size square cells.
     */
    override fun getItemRatio(resources: Resources): Int =
        contentSpanSize.columnCount(resources, gridMode)

    /**
     * Only the two codes returned by getOtherItemViewType are accepted; any other viewType throws
     * IllegalArgumentException.
     */
    override fun createOtherViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        when (viewType) {
            CODE_VT_ITEM_GRID -> ItemViewHolder(
                parent.layoutInflaterOf().inflate(R.layout.item_search_item_grid, parent, false),
                WeakReference(this)
            )
            CODE_VT_ITEM_LIST -> FavoriteItemViewHolder(
                parent.layoutInflaterOf().inflate(R.layout.item_media_list, parent, false),
                WeakReference(this)
            )
            else -> throw IllegalArgumentException("Unrecognized viewType=$viewType")
        }

    override fun getOtherItemViewType(position: Int): Int =
        when {
            gridMode -> CODE_VT_ITEM_GRID
            else -> CODE_VT_ITEM_LIST
        }

    /**
     * Grid mode places ads with the span width and the grid ad span, while list mode uses
     * insertNativeAdsEvery without a span width. In both modes each ad cell is created as a
     * NativeAdView2 using the same ad layout.
     */
    override fun buildItems(ctx: Context, items: List<MediaItem>): List<ItemNativeAdUnion<MediaItem>> {
        val res = ctx.resources
        val adsInterval = adInterval.columnCount(res)

        return if (gridMode) {
            NativeAdInserter.insertNativeAds(
                { NativeAdView2(ctx).apply { setLayoutResource(R.layout.layout_native_ad_v) } },
                items, spanWidth, adSpanSize.columnCount(res, true), adsInterval
            )
        } else {
            NativeAdInserter.insertNativeAdsEvery(
                { NativeAdView2(ctx).apply { setLayoutResource(R.layout.layout_native_ad_v) } },
                items, adSpanSize.columnCount(res, false), adsInterval
            )
        }
    }

    override fun bindOtherViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // getValueAt can return null; content binding is then skipped, but the cell ratio and
        // selection state below are still applied.
        val item = getValueAt(position)

        if (item != null) {
            if (holder is ItemViewHolder) {
                holder.bind(item, placeholder)
            } else if (holder is FavoriteItemViewHolder) {
                holder.bind(item, placeholder)
            }
        }

        holder.itemView.let {
            // The ratio is the reciprocal of the item column count, so a count of 3 passes 1/3 ≈
            // 0.33.
            if (it is SquareRelativeLayout) it.setRatio(1f / getItemRatio(it.resources))
            it.isSelected = (position == selectedPosition)
        }
    }

    /**
     * Returning false with no payloads sends the row through a full bind. With a payload, only the
     * favorite icon and the highlight are refreshed, so text and images are not reloaded.
     */
    override fun tryBindPayloads(holder: RecyclerView.ViewHolder, position: Int, payloads: MutableList<Any>): Boolean {
        val isPartial = payloads.isNotEmpty()
        if (!isPartial) return false

        // Only FavoriteItemViewHolder needs favorite state updates
        if (holder is FavoriteItemViewHolder) {
            val item = getValueAt(position)
            val isFav = UserSelectionManager.isFavorite(
                BaseApplication.getInstance().daoSession, item
            )
            holder.setFavorite(isFav)
        }

        holder.itemView.isSelected = (position == selectedPosition)
        return true
    }

    override fun onAdsReset() {
        selectedPosition = RecyclerView.NO_POSITION
        location = locationUseCase.getCurrentLocation()
    }

    // region Public API


    fun notifyAllChanged() {
        // The true payload sends every row through tryBindPayloads, refreshing favorites and
        // highlight without a full rebind.
        notifyItemRangeChanged(0, itemCount, true)
    }

    /**
     * The highlight is cleared when there is no mapping, no rows, or nothing playing. Otherwise it
     * is the first item row whose mediaID matches; ad rows never match. indexOfFirst yields -1
     * when nothing matches, which is the value of RecyclerView.NO_POSITION.
     */
    fun updateSelection(playing: Boolean, mediaSessionMapping: MediaSessionMapping?) {
        val oldPosition = selectedPosition

        selectedPosition = when {
            mediaSessionMapping == null || getItems().isEmpty() || !playing -> RecyclerView.NO_POSITION
            else -> getItems().indexOfFirst { item ->
                if (item is ItemNativeAdUnion.Item) {
                    mediaSessionMapping.matches(item.value.mediaID)
                } else false
            }
        }

        if (oldPosition != RecyclerView.NO_POSITION) {
            // The old row gets a full rebind, while the new one gets a payload update; moving from
            // 4 to 7 rebinds row 4 and partially refreshes row 7.
            notifyItemChanged(oldPosition)
        }

        if (selectedPosition != RecyclerView.NO_POSITION) {
            notifyItemChanged(selectedPosition, true)
        }
    }

    /**
     * The listener runs before the refresh, so the payload bind re-reads whatever favorite state
     * the listener stored.
     */
    private fun handleFavoriteToggle(position: Int) {
        val item = getValueAt(position) ?: return
        listener?.onFavoriteChanged(item)
        notifyItemChanged(position, true)
    }

    /**
     * Passes both the adapter position and the index that indexOfItem reports for the same item.
     */
    private fun handleItemClick(position: Int) {
        val item = getValueAt(position) ?: return
        val valueIndex = indexOfItem(item)
        listener?.onItemClicked(position, valueIndex, item)
    }

    interface OnItemActionListener {
        fun onItemClicked(position: Int, valueIndex: Int, item: MediaItem)
        fun onFavoriteChanged(item: MediaItem)
    }

    // endregion

    // region ItemViewHolder - simple click handling

    private class ItemViewHolder(
        itemView: View,
        private val adapterRef: WeakReference<SearchResultsAdapter>
    ) : RecyclerView.ViewHolder(itemView), View.OnClickListener {

        private val imageView: ImageView = itemView.findViewById(R.id.img)
        private val titleView: TextView = itemView.findViewById(R.id.text_title)

        init {
            itemView.setOnClickListener(this)
        }

        fun bind(item: MediaItem, placeholder: Drawable) {
            val picasso = Picasso.get()
            // Cancelling first stops a recycled holder from receiving the image of the item it
            // showed before.
            picasso.cancelRequest(imageView)

            // Items must be MediaObject instances, because the cast throws otherwise.
            titleView.text = (item as MediaObject).title
            imageView.setImageDrawable(placeholder)

            val imageURL = item.imageURL
            // With an empty URL, the placeholder set above stays in place.
            if (imageURL.isNotEmpty()) {
                picasso.load(imageURL)
                    .placeholder(placeholder)
                    .error(placeholder)
                    .into(imageView)
            }
        }

        override fun onClick(v: View) {
            val adapter = adapterRef.get() ?: return
            // NO_POSITION means the row was removed or is awaiting layout, so the click is
            // dropped.
            val position = bindingAdapterPosition
            if (position != RecyclerView.NO_POSITION) {
                adapter.handleItemClick(position)
            }
        }
    }

    // endregion

    // region FavoriteItemViewHolder - favorite button handling

    private class FavoriteItemViewHolder(
        itemView: View,
        private val adapterRef: WeakReference<SearchResultsAdapter>
    ) : RecyclerView.ViewHolder(itemView), View.OnClickListener {

        /**
         * Both lookups may be null, but setFavorite dereferences favoriteButton with !!, so the
         * list layout must provide R.id.fav for bind to succeed.
         */
        private val favoriteButton: ImageButton? = itemView.findViewById(R.id.fav)
        private val imageView: ImageView? = itemView.findViewById(R.id.img)
        private val titleView: TextView = itemView.findViewById(R.id.text_title)
        private val subTitleView: TextView = itemView.findViewById(R.id.text_sub_title)

        init {
            favoriteButton?.setOnClickListener(this)
            itemView.setOnClickListener(this)
        }

        fun bind(item: MediaItem, placeholder: Drawable) {
            titleView.text = (item as MediaObject).title
            // The subtitle gets a null location once the adapter has been collected.
            subTitleView.text = item.getSubTitle(adapterRef.get()?.location)

            loadImage(item.imageURL, placeholder)

            val isFav = UserSelectionManager.isFavorite(
                BaseApplication.getInstance().daoSession, item
            )
            setFavorite(isFav)
        }

        private fun loadImage(imageURL: String, placeholder: Drawable) {
            imageView ?: return

            val picasso = Picasso.get()
            picasso.cancelRequest(imageView)
            imageView.setImageDrawable(placeholder)

            if (imageURL.isNotEmpty()) {
                // Tagging by context groups these requests so Picasso can pause or cancel them
                // together by that tag.
                picasso.load(imageURL)
                    .tag(itemView.context)
                    .placeholder(placeholder)
                    .error(placeholder)
                    .into(imageView)
            }
        }

        fun setFavorite(isFav: Boolean) {
            val resourceId = if (isFav) R.drawable.categories_checked else R.drawable.categories_not_checked
            favoriteButton!!.apply {
                setImageResource(resourceId)
                visibility = View.VISIBLE
            }
        }

        override fun onClick(v: View?) {
            val adapter = adapterRef.get() ?: return
            val position = bindingAdapterPosition
            if (position == RecyclerView.NO_POSITION) return

            // The button and the row share this listener, so the clicked view's id picks the
            // handler. When favoriteButton is null its branch is null and cannot match.
            when (v!!.id) {
                favoriteButton?.id -> adapter.handleFavoriteToggle(position)
                itemView.id -> adapter.handleItemClick(position)
            }
        }
    }

    // endregion

    companion object {
        private const val CODE_VT_ITEM_GRID = 1
        private const val CODE_VT_ITEM_LIST = 2
    }
}
