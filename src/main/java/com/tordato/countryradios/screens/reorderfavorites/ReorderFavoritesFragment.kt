/*
 * Shows the user's favorites in a vertical list where rows can be dragged by a handle to reorder
 * or removed, then hands the result to the view model. Loading starts in onCreate, and the view
 * model's state pushes the list into the adapter while its events either navigate up or show an
 * error toast. Removed ids are collected in deleteIds as the adapter drops each row. Saving sends
 * those ids with the adapter's current order, while reset asks the view model to close without
 * calling saveChanges.
 */
package com.tordato.countryradios.screens.reorderfavorites

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.garlano.mytuner.dataprovider.db.objects.userdata.UserData
import com.garlano.android.fragment.runOnViewLifecycle
import com.garlano.android.showToastOnMainThread
import com.tordato.countryradios.base.viewmodel.ViewState
import com.tordato.countryradios.databinding.FragmentReorderFavoritesBinding
import com.tordato.countryradios.screens.reorderfavorites.ReorderFavoritesViewModel.Event

class ReorderFavoritesFragment : Fragment() {

    private lateinit var binding: FragmentReorderFavoritesBinding
    private lateinit var layoutManager: RecyclerView.LayoutManager
    private var adapter: ReorderFavoritesAdapter? = null
    /**
     * Holds the ids removed this session, in click order; it is filled by onRemoveClicked and read
     * only by onSaveClick.
     */
    private lateinit var deleteIds: MutableList<Long>
    /**
     * Lazy, so one helper exists per fragment instance and is attached to whichever RecyclerView
     * setupRecyclerView is given.
     */
    private val itemTouchHelper by lazy {
        ItemTouchHelper(createItemTouchCallback())
    }
    private val viewModel by viewModels<ReorderFavoritesViewModel>()

    private fun createItemTouchCallback(): ItemTouchCallback {
        return ItemTouchCallback()
    }

    private fun setupRecyclerView() {
        layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        adapter = ReorderFavoritesAdapter(requireContext(), object : ReorderFavoritesAdapter.Listener {
            override fun onDragHandleTouched(viewHolder: ReorderFavoritesAdapter.ViewHolder) {
                // Drags start only from the handle, since ItemTouchCallback turns long-press
                // dragging off.
                itemTouchHelper.startDrag(viewHolder)
            }

            override fun onRemoveClicked(itemId: Long, position: Int) {
                // The id is recorded before the row is removed, so the save call can report
                // deletions that are no longer in getItems.
                deleteIds.add(itemId)
                adapter?.removeItem(position)
            }
        })

        runOnViewLifecycle {
            adapter = null
        }
        binding.recyclerView.adapter = adapter
        binding.recyclerView.layoutManager = layoutManager
        itemTouchHelper.attachToRecyclerView(binding.recyclerView)
    }

    private fun observeViewModel() {
        viewModel.uiState.observe(viewLifecycleOwner) { state ->
            this.renderState(state)
        }
        viewModel.events.observe(viewLifecycleOwner) { event ->
            when (event) {
                Event.CloseScreen -> {
                    findNavController().navigateUp()
                }

                is Event.SaveError -> {
                    showToastOnMainThread("Error while saving favorites")
                }
            }
        }
    }

    private fun onResetClick(view: View?) {
        viewModel.closeScreen()
    }

    private fun onSaveClick(view: View?) {
        // Without an adapter the save is skipped and no event follows.
        val items = adapter?.getItems() ?: return
        viewModel.saveChanges(deleteIds, items)
    }

    private fun renderState(state: ViewState<List<UserData>>) {
        // Loading leaves the rows already shown, and Empty clears them.
        when (state) {
            is ViewState.LoadingState -> {}
            is ViewState.LoadedState -> adapter?.submitItems(state.data)
            is ViewState.EmptyState -> adapter?.submitItems(listOf())
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Created here rather than in onCreateView, so collected ids stay in place if only the
        // view is rebuilt.
        deleteIds = mutableListOf()
        viewModel.loadFavorites()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = FragmentReorderFavoritesBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        binding.button.setOnClickListener(::onResetClick)
        binding.secondButton.setOnClickListener(::onSaveClick)
        // The adapter must exist before observing, because renderState writes only through adapter
        // and drops states while it is null.
        setupRecyclerView()
        observeViewModel()
    }


    /**
     * Drag flags cover all four directions, and swipe flags are 0, so swiping is disabled and
     * onSwiped is not reached.
     */
    class ItemTouchCallback : ItemTouchHelper.SimpleCallback(
        ItemTouchHelper.UP or ItemTouchHelper.DOWN or ItemTouchHelper.START or ItemTouchHelper.END, 0
    ) {
        // Dragging is started by the adapter's listener, so this stays off.
        override fun isLongPressDragEnabled(): Boolean {
            return false
        }

        override fun onMove(
            recyclerView: RecyclerView,
            viewHolder: RecyclerView.ViewHolder,
            target: RecyclerView.ViewHolder
        ): Boolean {
            val adapter = recyclerView.adapter as ReorderFavoritesAdapter
            // Called for each step of a drag, for example dragging row 0 past row 1 calls
            // moveItem(0, 1), and returning true lets the drag continue from the new slot.
            adapter.moveItem(viewHolder.bindingAdapterPosition, target.bindingAdapterPosition)
            return true
        }

        override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
        }
    }

}
