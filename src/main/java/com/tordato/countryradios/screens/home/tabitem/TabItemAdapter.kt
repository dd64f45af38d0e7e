/*
 * Shows media items in a RecyclerView, mixed with native ads by the ContentNativeAdsAdapter base,
 * either as square poster tiles in grid mode or as list rows with subtitle and favourite button.
 * buildItems picks the ad-insertion strategy from gridMode, and the column-count providers give
 * the span sizes for items and ads. View holders keep the adapter only through a weak reference
 * and send taps back through selectItemAt, clickItemAt and clearSelection, which pass them to the
 * registered listener. updateSelectedItem marks the row matching the playing media session.
 * Refreshes sent with a payload only update favourite and selection state through tryBindPayloads.
 */
package com.tordato.countryradios.screens.home.tabitem

import android.content.Context
import android.content.res.Resources
import android.graphics.drawable.Drawable
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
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
 * Adapter to hold a mix of radios and native ads.
 */
class TabItemAdapter(
        private val itemPlaceholder: Drawable,
        private val columnCount: Int,
        private val getAdSpanSize: FlagAwareColumnCountProvider,
        private val getContentSpanSize: FlagAwareColumnCountProvider,
        private val getAdapterAdInterval: AdIntervalProvider,
        private val getLocation: LocationUseCase = LocationUseCase.instance
) : ContentNativeAdsAdapter<MediaItem>() {
    /**
     * Read on every view-type lookup, span query and buildItems call, so a change affects ad
     * layout only once items are built again.
     */
    var gridMode = false
    private var listener: OnItemClickListener<MediaItem>? = null
    /**
     * Index into the mixed item list, ads included, or -1 when nothing is marked; only
     * updateSelectedItem and onAdsReset change it.
     */
    private var selectedPosition = -1
    /**
     * Taken at construction and refreshed in onAdsReset; RadioViewHolder reads it to build
     * subtitles.
     */
    private var currentLocation: Location2? = getLocation.getCurrentLocation()

    interface OnItemClickListener<T> {
        fun onItemSelected(mediaItem: T)
        fun onItemClicked(mediaItem: T)
        fun onClearSelection()
    }

    fun setListener(listener: OnItemClickListener<MediaItem>?) {
        this.listener = listener
    }

    /**
     * Positions where getValueAt gives null are ignored; the payload true lets tryBindPayloads
     * redraw just the favourite icon and selection.
     */
    fun selectItemAt(position: Int) {
        val station = getValueAt(position) ?: return

        listener?.onItemSelected(station)
        notifyItemChanged(position, true)
    }

    fun clickItemAt(position: Int) {
        val station = getValueAt(position) ?: return

        listener?.onItemClicked(station)
    }

    /**
     * Only informs the listener; selectedPosition is left as it is.
     */
    fun clearSelection() {
        listener?.onClearSelection()
    }

    /**
     * Notify the adapter that some/all items have changed to force a refresh.
     */
    fun refreshItems() {
        // The payload makes every row take the light path in tryBindPayloads instead of a full
        // rebind.
        notifyItemRangeChanged(0, itemCount, true)
    }

    /**
     * Example: playing, with an ad at index 2 and the matching item at index 3, gives
     * selectedPosition 3. The old row is refreshed without payload, for a full rebind that clears
     * its highlight, and the new row with payload. Not playing, no mapping or no match all give
     * -1.
     */
    fun updateSelectedItem(isPlaying: Boolean, mapping: MediaSessionMapping?) {
        val oldSelectedPosition = selectedPosition

        if (mapping != null && getItems().isNotEmpty() && isPlaying) {
            selectedPosition = getItems().indexOfFirst { item -> item is ItemNativeAdUnion.Item && mapping.matches(item.value.mediaID) }
        } else {
            selectedPosition = -1
        }

        // Refresh old/new items
        if (oldSelectedPosition != -1) notifyItemChanged(oldSelectedPosition)
        if (selectedPosition != -1) notifyItemChanged(selectedPosition, true)
    }

    override fun getNativeAdRatio(resources: Resources): Int {
        // Span size for an ad cell, depending on whether the grid or list layout is active.
        return getAdSpanSize.columnCount(resources, gridMode)
    }

    override fun getItemRatio(resources: Resources): Int {
        // Span size for a content cell; bindOtherViewHolder also uses it to shape square tiles.
        return getContentSpanSize.columnCount(resources, gridMode)
    }

    override fun createOtherViewHolder(parent: ViewGroup, viewType: Int): androidx.recyclerview.widget.RecyclerView.ViewHolder {
        return when (viewType) {
            VIEW_TYPE_POSTER -> PosterViewHolder(
                    parent.layoutInflaterOf()
                            .inflate(R.layout.list_item_poster, parent, false),
                    WeakReference(this)
            )
            VIEW_TYPE_RADIO -> RadioViewHolder(
                    parent.layoutInflaterOf()
                            .inflate(R.layout.list_item_radio, parent, false),
                    WeakReference(this)
            )
            else -> throw IllegalArgumentException("Unrecognized viewType=$viewType")
        }
    }

    /**
     * Every non-ad position gets the same type, so the layout follows gridMode alone.
     */
    override fun getOtherItemViewType(position: Int): Int {
        return if (gridMode) VIEW_TYPE_POSTER else VIEW_TYPE_RADIO
    }

    override fun buildItems(context: Context, items: List<MediaItem>): List<ItemNativeAdUnion<MediaItem>> {
        // A supplier rather than a single view, so the inserter can create a fresh ad view for
        // each slot it fills.
        val nativeAdSupplier = {
            NativeAdView2(context).apply {
                setLayoutResource(R.layout.layout_native_ad)
            }
        }
        val adInterval = getAdapterAdInterval.columnCount(context.resources)
        // Grid mode passes the column count and the grid ad span so ads can be placed within the
        // grid layout; list mode inserts by interval using the list ad span.
        return if (gridMode) {
            NativeAdInserter.insertNativeAds(
                    nativeAdSupplier, items,
                    columnCount, getAdSpanSize.columnCount(context.resources, true), adInterval)
        } else {
            NativeAdInserter.insertNativeAdsEvery(
                    nativeAdSupplier, items,
                    getAdSpanSize.columnCount(context.resources, false), adInterval)
        }
    }

    override fun bindOtherViewHolder(holder: androidx.recyclerview.widget.RecyclerView.ViewHolder, position: Int) {
        val radio = getValueAt(position)

        // A position without a value still gets its tile ratio and selection state below.
        if (radio != null) {
            if (holder is PosterViewHolder)
                holder.bind(radio, itemPlaceholder)
            else if (holder is RadioViewHolder)
                holder.bind(radio, itemPlaceholder)
        }

        val itemView = holder.itemView
        if (itemView is SquareRelativeLayout) {
            (itemView as SquareRelativeLayout).ratio = 1.0f / getItemRatio(itemView.getResources())
        }
        itemView.isSelected = position == selectedPosition
    }

    /**
     * Returning false on empty payloads lets the caller do a full bind; any non-empty payload only
     * re-reads the favourite flag for list rows and the selection state for both holder types.
     */
    override fun tryBindPayloads(holder: androidx.recyclerview.widget.RecyclerView.ViewHolder, position: Int, payloads: MutableList<Any>): Boolean {
        if (payloads.isEmpty())
            return false

        if (holder is RadioViewHolder) {
            val radio = getValueAt(position)
            holder.setFavorite(UserSelectionManager.isFavorite(BaseApplication.getInstance().daoSession, radio))
        }

        holder.itemView.isSelected = position == selectedPosition
        return true
    }

    /**
     * Runs when the ads are reset: the old selection index is dropped, and the location is read
     * again so later subtitles use the current one.
     */
    override fun onAdsReset() {
        selectedPosition = -1
        currentLocation = getLocation.getCurrentLocation()
    }

    /**
     * Holds the adapter weakly, so a tap that arrives after the adapter is gone is ignored.
     */
    class PosterViewHolder(
            itemView: View,
            adapter: WeakReference<TabItemAdapter>
    ) : androidx.recyclerview.widget.RecyclerView.ViewHolder(itemView), View.OnClickListener {
        private val adapter: WeakReference<TabItemAdapter>
        private val imageView: ImageView
        private val titleView: TextView

        init {
            this.adapter = adapter
            imageView = itemView.findViewById(R.id.ivImage)
            titleView = itemView.findViewById(R.id.tvTitle)

            itemView.setOnClickListener(this)
            itemView.setOnLongClickListener { onLongClick(it) }
        }

        /**
         * -1 means the holder is not bound to a position. Returning true consumes the long press,
         * so no click follows it.
         */
        private fun onLongClick(view: View): Boolean {
            if (bindingAdapterPosition != -1) {
                adapter.get()?.clearSelection()
            }
            return true
        }

        /**
         * The pending request is cancelled first so a recycled view does not receive the previous
         * item's image. The placeholder stays when the URL is empty.
         */
        fun bind(item: MediaItem, placeholder: Drawable) {
            val picasso = Picasso.get()
            picasso.cancelRequest(imageView)
            titleView.text = (item as MediaObject).title
            imageView.setImageDrawable(placeholder)
            val imageUrl = item.imageURL
            if (imageUrl.isNotEmpty()) {
                picasso.load(imageUrl)
                        .placeholder(placeholder)
                        .error(placeholder).into(imageView)
            }
        }

        override fun onClick(v: View) {
            val adapter = adapter.get() ?: return
            val position = bindingAdapterPosition
            if (position == -1) return

            adapter.clickItemAt(position)
        }
    }

    /**
     * The favourite button and image are optional in the layout; title and subtitle are cast as
     * non-null and must exist.
     */
    class RadioViewHolder constructor(itemView: View, adapter: WeakReference<TabItemAdapter>) : androidx.recyclerview.widget.RecyclerView.ViewHolder(itemView), View.OnClickListener {
        private val adapter: WeakReference<TabItemAdapter>
        private val favoriteButton: ImageButton?
        private val imageView: ImageView?
        private val titleView: TextView
        private val subtitleView: TextView

        init {
            this.adapter = adapter
            favoriteButton = itemView.findViewById<View>(R.id.ibRight) as ImageButton?
            imageView = itemView.findViewById<View>(R.id.ivImage) as ImageView?
            titleView = itemView.findViewById<View>(R.id.tvTitle) as TextView
            subtitleView = itemView.findViewById<View>(R.id.tvSubtitle) as TextView
            favoriteButton?.setOnClickListener(this)
            itemView.setOnClickListener(this)
            itemView.setOnLongClickListener { v -> onLongClick(v) }
        }

        private fun onLongClick(view: View): Boolean {
            if (bindingAdapterPosition != -1) {
                adapter.get()?.clearSelection()
            }
            return true
        }

        /**
         * The subtitle gets the adapter's current location, or null once the adapter has been
         * collected.
         */
        fun bind(item: MediaItem, placeholder: Drawable) {
            val title = (item as MediaObject).title
            val adapter = adapter.get()
            val subTitle = item.getSubTitle(adapter?.currentLocation)
            titleView.text = title
            subtitleView.text = subTitle
            loadImage(item.imageURL, placeholder);

            // Bind favorites icon
            val favorite = item?.let { UserSelectionManager.isFavorite(BaseApplication.getInstance().daoSession, it) }
            setFavorite(favorite ?: false)
        }

        /**
         * Chooses the filled or outlined heart and always makes the button visible.
         */
        fun setFavorite(favorite: Boolean) {
            val res = if (favorite) R.drawable.ic_favorite_filled else R.drawable.ic_favorite_border
            val button = favoriteButton!!
            button.setImageResource(res)
            button.visibility = View.VISIBLE
        }

        /**
         * Rows without an image view skip loading. The request is tagged with the view's context,
         * so Picasso can pause or cancel all requests with that tag.
         */
        private fun loadImage(imageUrl: String, placeholder: Drawable) {
            val imageView = this@RadioViewHolder.imageView ?: return
            val picasso = Picasso.get()
            picasso.cancelRequest(imageView)
            imageView.setImageDrawable(placeholder)

            if (imageUrl.isNotEmpty()) {
                picasso.load(imageUrl)
                        .tag(itemView.context)
                        .placeholder(placeholder)
                        .error(placeholder)
                        .into(imageView)
            }
        }

        /**
         * Taps are told apart by view id: the favourite button goes to selectItemAt, which
         * notifies onItemSelected and refreshes that row, and any other tap on the row goes to
         * clickItemAt.
         */
        override fun onClick(view: View?) {
            val adapter = adapter.get() ?: return
            val position = bindingAdapterPosition
            if (position == -1) return

            val id = view!!.id
            if (favoriteButton != null && id == favoriteButton.id) {
                adapter.selectItemAt(position)
            } else if (id == itemView.id) {
                adapter.clickItemAt(position)
            }
        }
    }

    /**
     * getOtherItemViewType returns these values and createOtherViewHolder matches them, throwing
     * on any other value.
     */
    companion object {
        private const val VIEW_TYPE_RADIO = 2
        private const val VIEW_TYPE_POSTER = 1
    }
}
