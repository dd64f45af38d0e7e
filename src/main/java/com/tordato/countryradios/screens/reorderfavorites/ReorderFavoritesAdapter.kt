/*
 * Adapter for the reorder-favorites list that keeps its own mutable copy of UserData entries. The
 * screen fills it with submitItems, rearranges it with moveItem and removeItem, and reads it back
 * with getItems. Row events go out through Listener: the remove button reports the item id and
 * position, and touching the thumbnail reports the holder so the caller can start a drag.
 */
package com.tordato.countryradios.screens.reorderfavorites

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.drawable.Drawable
import android.view.MotionEvent
import android.view.ViewGroup
import androidx.appcompat.content.res.AppCompatResources
import androidx.recyclerview.widget.RecyclerView
import com.garlano.mytuner.dataprovider.db.objects.MediaObject
import com.garlano.android.view.layoutInflaterOf
import com.garlano.ituner.usecases.location.LocationUseCase
import com.garlano.mytuner.dataprovider.db.objects.Location2
import com.garlano.mytuner.dataprovider.db.objects.MediaItem
import com.garlano.mytuner.dataprovider.db.objects.userdata.UserData
import com.tordato.countryradios.DrawableRes
import com.tordato.countryradios.databinding.CardItemBinding
import com.squareup.picasso.Picasso

class ReorderFavoritesAdapter(context: Context, private val listener: Listener, private val getLocation: LocationUseCase = LocationUseCase.instance) : RecyclerView.Adapter<ReorderFavoritesAdapter.ViewHolder>() {

    interface Listener {
        fun onRemoveClicked(id: Long, index: Int)
        fun onDragHandleTouched(holder: ViewHolder)
    }

    class ViewHolder(
      private val binding: CardItemBinding,
      private val userActions: Listener,
    ) : RecyclerView.ViewHolder(binding.root) {

        @SuppressLint("ClickableViewAccessibility")
        fun bind(favorite: UserData, placeholder: Drawable, location: Location2?) {
            val item: MediaItem = favorite.mediaItem

            with(binding) {
                // Assumes every MediaItem here is a MediaObject; any other type throws
                // ClassCastException.
                title.text = (item as MediaObject).title
                subtitle.text = item.getSubTitle(location)

                loadImage(item, placeholder)

                button.setOnClickListener {
                    // The position is NO_POSITION when the holder is no longer tied to an adapter
                    // row, e.g. just after its removal, so such clicks are ignored.
                    if (bindingAdapterPosition != RecyclerView.NO_POSITION) {
                        userActions.onRemoveClicked(item.objectId, bindingAdapterPosition)
                    }
                }

                // Touching the drag handle starts the drag of this row
                thumbnail.setOnTouchListener { _, event ->
                    if (event.actionMasked == MotionEvent.ACTION_DOWN) {
                        userActions.onDragHandleTouched(this@ViewHolder)
                    }
                    // Returning false leaves the touch unconsumed, so the view's other touch
                    // handling still receives it.
                    false
                }
            }
        }

        private fun loadImage(item: MediaItem, placeholder: Drawable) {
            val picasso = Picasso.get()
            // Cancelling first stops an earlier request for this recycled view from landing on the
            // current row's icon.
            picasso.cancelRequest(binding.icon)
            // Set before the URL check so that an item with an empty imageURL shows the
            // placeholder instead of the previous row's image.
            binding.icon.setImageDrawable(placeholder)
            if ((item as MediaObject).imageURL.isNotEmpty()) {
                picasso
                    .load(item.imageURL)
                    .placeholder(placeholder)
                    .into(binding.icon)
            }
        }
    }

    override fun getItemCount(): Int {
        return items.size
    }

    private val placeholder: Drawable =
        AppCompatResources.getDrawable(context, DrawableRes.placeholder)!!
    private var items = mutableListOf<UserData>()

    /**
     * Read at construction and refreshed on each submitItems, so subtitles use that location until
     * the next submit.
     */
    private var location: Location2? = getLocation.currentLocation

    fun removeItem(position: Int) {
        items.removeAt(position)
        notifyItemRemoved(position)
    }

    /**
     * Returns a copy, so the caller's list stays unchanged by later moves and removals.
     */
    fun getItems(): List<UserData> {
        return items.toList()
    }

    /**
     * For [A, B, C, D], moveItem(0, 2) removes A to give [B, C, D], then inserts it at index 2 for
     * [B, C, A, D].
     */
    fun moveItem(fromPosition: Int, toPosition: Int) {
        // Moves the entry, shifting the ones between, as notifyItemMoved tells the view.
        items.add(toPosition, items.removeAt(fromPosition))
        notifyItemMoved(fromPosition, toPosition)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(
            CardItemBinding.inflate(parent.layoutInflaterOf(), parent, false),
            listener
        )
    }

    fun submitItems(value: List<UserData>) {
        items = value.toMutableList()
        location = getLocation.currentLocation
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(items[position], placeholder, location)
    }

}
