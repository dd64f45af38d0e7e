/*
 * Lists two fixed categories, top by genre and top by country, as single-text cards and passes a
 * tapped card's category to the callback given to the constructor. Each view holder remembers the
 * category it was last bound to. Its click listener is set once when the holder is created and
 * reaches the adapter's callback through a weak reference.
 */
package com.tordato.countryradios.screens.world

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.garlano.android.view.layoutInflaterOf
import com.tordato.countryradios.databinding.CardSingleTextBinding
import java.lang.ref.WeakReference

class CategoryAdapter(private val onCategoryClicked: (category: Category) -> Unit) :
    RecyclerView.Adapter<CategoryAdapter.CategoryViewHolder>() {

    class CategoryViewHolder(val binding: CardSingleTextBinding, adapter: WeakReference<CategoryAdapter>) : RecyclerView.ViewHolder(binding.root) {
        init {
            binding.root.setOnClickListener {
                onItemClick(bindingAdapterPosition, this, adapter)
            }
        }

        /**
         * Starts as UNDEFINED so that a tap on a holder that has not been bound yet is ignored by
         * onItemClick.
         */
        var category = Category.UNDEFINED

        fun bind(category: Category) {
            this.category = category
            binding.titleText.text = CategoryLabels.getLabel(category, binding.root.context)
        }

        companion object {
            private fun onItemClick(bindingAdapterPosition: Int, holder: CategoryViewHolder, adapter: WeakReference<CategoryAdapter>) {
                // NO_POSITION means the holder is not bound to an adapter item, so the tap is
                // dropped; if the adapter has been collected, get() returns null and no callback
                // runs.
                if (bindingAdapterPosition != RecyclerView.NO_POSITION && holder.category != Category.UNDEFINED) {
                    adapter.get()?.apply {
                        onCategoryClicked(holder.category)
                    }
                }
            }
        }
    }

    private val categories = listOf(Category.TOP_BY_GENRE, Category.TOP_BY_COUNTRY)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CategoryViewHolder {
        return CategoryViewHolder(CardSingleTextBinding.inflate(parent.layoutInflaterOf(), parent, false), WeakReference(this))
    }

    override fun getItemCount(): Int {
        return categories.size
    }

    override fun onBindViewHolder(holder: CategoryViewHolder, position: Int) {
        holder.bind(categories[position])
    }
}
