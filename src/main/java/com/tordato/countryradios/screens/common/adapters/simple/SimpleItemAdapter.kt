/*
 * Shows a list of named items with a station count and reports taps to an optional listener. The
 * adapter owns the item list. View holders reach the adapter through a weak reference and use it
 * to look up the tapped item by position.
 */
package com.tordato.countryradios.screens.common.adapters.simple

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.garlano.android.view.layoutInflaterOf
import com.tordato.countryradios.StringRes
import com.tordato.countryradios.databinding.CardDetailBinding
import java.lang.ref.WeakReference

class SimpleItemAdapter(val listener: OnItemClickListener?) : RecyclerView.Adapter<SimpleItemAdapter.SimpleItemViewHolder>() {
    private var items = emptyList<SimpleItemWithCount>()
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SimpleItemViewHolder {
        val binding = CardDetailBinding.inflate(parent.layoutInflaterOf(), parent, false)
        return SimpleItemViewHolder(binding, WeakReference(this))
    }

    override fun onBindViewHolder(holder: SimpleItemViewHolder, position: Int) {
        holder.bind(items[position])
    }

    override fun getItemCount(): Int {
        return items.size
    }

    /**
     * Removal is announced with the old size before the swap and insertion with the new size after
     * it, so RecyclerView sees counts that match each step. Every row is rebuilt, with no diffing.
     */
    fun setItems(items: List<SimpleItemWithCount>) {
        notifyItemRangeRemoved(0, this.items.size)
        this.items = items
        notifyItemRangeInserted(0, items.size)
    }

    interface OnItemClickListener {
        fun onItemClick(item: SimpleItemWithCount, position: Int)
    }

    class SimpleItemViewHolder(private val binding: CardDetailBinding,
                               private val owner: WeakReference<SimpleItemAdapter>) : RecyclerView.ViewHolder(
        binding.root) {
        init {
            itemView.setOnClickListener { onClick(it) }
        }

        fun bind(item: SimpleItemWithCount) {
            binding.subtitleText.text = item.name
            // The count is converted to text and inserted into a formatted string resource.
            binding.titleText.text = itemView.context.getString(StringRes.stringUpperB, item.stationsCount.toString())
        }

        private fun onClick(view: View) {
            // A holder that is not bound to a position, such as one being removed, ignores the
            // tap.
            if (bindingAdapterPosition == RecyclerView.NO_POSITION) return
            val self = owner.get()
            if (self != null) {
                val position = bindingAdapterPosition
                self.listener?.onItemClick(self.items[position], position)
            }
        }
    }
}
