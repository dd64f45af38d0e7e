/*
 * Visibility and alpha-fade helpers for views and ConstraintLayout Groups. The group helpers look
 * up each referenced id in the given layout and fade every view, attaching the caller's end action
 * only to the last, so it runs once. A fade-out sets the view GONE when its animation ends, before
 * the end action runs.
 */
package com.garlano.android.view

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Group

fun ViewGroup.layoutInflaterOf(): LayoutInflater = LayoutInflater.from(context)

fun Group.fadeInGroup(constraintLayout: ConstraintLayout, duration: Long = 300, runnable: Runnable? = null) {
    val list: List<View> = referencedIds.map { constraintLayout.getViewById(it) }
    if (list.isEmpty()) return
    // only the last view's animation runs the end action
    list.forEachIndexed { index, views ->
        views.fadeIn(duration, if (index == list.lastIndex) runnable else null)
    }
}

fun Group.fadeOutGroup(
    constraintLayout: ConstraintLayout,
    duration: Long = 300,
    startDelay: Long = 0L,
    runnable: Runnable? = null
) {
    val list: List<View> = referencedIds.map { constraintLayout.getViewById(it) }
    if (list.isEmpty()) return
    // only the last view's animation runs the end action
    list.forEachIndexed { index, it ->
        it.fadeOut(duration, startDelay,if (index == list.lastIndex) runnable else null)
    }
}

fun View.fadeIn(duration: Long, runnable: Runnable?) {
    // Setting alpha to 0 before making the view visible makes a hidden view fade up from
    // transparent instead of flashing.
    alpha = 0f
    show()
    animate()
        .alpha(1f)
        .setDuration(duration)
        .withEndAction(runnable)
}

fun View.fadeOut(duration: Long, startDelay: Long, runnable: Runnable?) {
    // Resetting to full opacity makes the fade always run from 1 to 0, even if an earlier
    // animation stopped partway.
    alpha = 1f
    animate()
        .alpha(0f)
        .setDuration(duration)
        .setStartDelay(startDelay)
        .withEndAction {
            hideThenRun(this, runnable)
        }
}

fun hideThenRun(view: View, runnable: Runnable?) {
    view.hide()

    runnable?.run()
}

fun View.hide() {
    visibility = View.GONE
}

fun View.show() {
    visibility = View.VISIBLE
}
