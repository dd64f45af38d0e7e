/*
 * Both constructors pass straight through to GridLayoutManager, so span count and XML attributes
 * behave as in the parent; only the child layout pass is changed.
 */
package com.tordato.countryradios.base.ui

import android.content.Context
import android.util.AttributeSet
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * GridLayoutManager that ignores exceptions thrown while laying out its children.
 */
class WrapContentGridLayoutManager : GridLayoutManager {
    constructor(context: Context, spanCount: Int) : super(context, spanCount)
    constructor(
        context: Context,
        attrs: AttributeSet?,
        defStyleAttr: Int,
        defStyleRes: Int
    ) : super(context, attrs, defStyleAttr, defStyleRes)

    override fun onLayoutChildren(recycler: RecyclerView.Recycler?, state: RecyclerView.State?) {
        // runCatching discards its Result, so a failed pass keeps whatever layout the parent
        // reached before throwing and nothing is reported.
        runCatching {
            super.onLayoutChildren(
                recycler,
                state
            )
        }
    }
}
