/*
 * Shows one card per region with its name and station count, and reports taps to whichever
 * listener is assigned. The list is swapped wholesale through setItems, which announces removal of
 * the old range before inserting the new one. Each ViewHolder holds only a weak reference back to
 * the adapter and, when clicked, looks up the adapter's current items at the holder's live binding
 * position, so a tap resolves against the list as it stands at that moment.
 */
package com.tordato.countryradios.screens.regions

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.garlano.android.view.layoutInflaterOf
import com.garlano.ituner.repositories.model.TagWithStationsCount
import com.tordato.countryradios.R
import com.tordato.countryradios.databinding.CardTextPairBinding
import java.lang.ref.WeakReference

class RegionsAdapter : RecyclerView.Adapter<RegionsAdapter.ViewHolder>() {
    private var items = listOf<TagWithStationsCount>()

    /**
     * The adapter is held weakly; once the reference is cleared, get() returns null and clicks are
     * silently dropped.
     */
    class ViewHolder(
        private val binding: CardTextPairBinding,
        private val owner: WeakReference<RegionsAdapter>,
    ) : RecyclerView.ViewHolder(binding.root) {
        init {
            itemView.setOnClickListener {
                val position = bindingAdapterPosition
                // NO_POSITION means the holder is not currently tied to an adapter position, so
                // there is no item to report.
                if (position != RecyclerView.NO_POSITION) {
                    owner.get()?.run {
                        itemClickListener?.onRegionClick(
                            items[position],
                            position,
                        )
                    }
                }
            }
        }

        fun bindRegion(regionData: TagWithStationsCount) {
            binding.subtitleText.text = regionData.name
            // The station count is formatted into the title through a string resource, while the
            // region name goes into the subtitle.
            binding.titleText.text = itemView.context.getString(R.string.stations_count, regionData.stationsCount.toString())
        }
    }

    /**
     * The old size must be notified before reassigning, since afterwards items.size is the new
     * count: replacing 5 items with 3 removes range 0..5, then inserts 0..3.
     */
    fun setItems(items: List<TagWithStationsCount>) {
        notifyItemRangeRemoved(0, this.items.size)
        this.items = items
        notifyItemRangeInserted(0, items.size)
    }

    /**
     * While null, taps on cards do nothing.
     */
    var itemClickListener: OnRegionClickListener? = null

    interface OnRegionClickListener {
        fun onRegionClick(
            region: TagWithStationsCount,
            position: Int,
        )
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder = ViewHolder(
        CardTextPairBinding.inflate(
            parent.layoutInflaterOf(),
            parent,
            false,
        ),
        WeakReference(this),
    )

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bindRegion(items[position])
    }

    override fun getItemCount(): Int {
        return items.size
    }

}
