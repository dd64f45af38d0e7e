/*
 * Builds Material snackbars that share one look: a colour-resource background, white message and
 * action text, one action callback, and a dismissal callback that fires only on swipe.
 * createSnackbar does the building. showSnackbar shows the result and hands it back.
 * showTwoActionSnackbar builds a second snackbar that is never shown, only to take its action
 * button and move it into the first snackbar's content layout beside the original action. All
 * entry points sit in the companion object, so no instance is needed.
 */
package com.tordato.countryradios.base.ui

import android.graphics.Color
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.tordato.countryradios.ColorRes
import com.google.android.material.snackbar.Snackbar
import com.google.android.material.snackbar.SnackbarContentLayout

abstract class SnackbarUtils {

    companion object {
        private fun createSnackbar(
            view: View,
            message: CharSequence,
            duration: Int,
            actionText: CharSequence,
            onActionClicked: () -> Unit,
            onDismissed: (() -> Unit)? = null
        ): Snackbar {
            val bgColor = ContextCompat.getColor(view.context, ColorRes.snackbarBackground)
            val snackbar = Snackbar.make(view, message, duration)
            snackbar.view.setBackgroundColor(bgColor)
            snackbar.view.findViewById<TextView>(
                com.google.android.material.R.id.snackbar_text
            ).setTextColor(Color.WHITE)
            // Only a swipe runs onDismissed; timeouts, action clicks, programmatic dismiss() and
            // replacement by another snackbar pass through silently.
            snackbar.addCallback(object : Snackbar.Callback() {
                override fun onDismissed(transientBottomBar: Snackbar?, event: Int) {
                    if (event == DISMISS_EVENT_SWIPE) {
                        onDismissed?.invoke()
                    }
                }
            })
            snackbar.setAction(actionText) { onActionClicked() }
            snackbar.setActionTextColor(Color.WHITE)
            return snackbar
        }

        /**
         * Returns the snackbar after show() so the caller can dismiss it or inspect it later.
         */
        fun showSnackbar(
            view: View,
            message: CharSequence,
            duration: Int,
            actionText: CharSequence,
            onActionClicked: () -> Unit,
            onDismissed: (() -> Unit)? = null
        ): Snackbar {
            val snackbar = createSnackbar(
                view,
                message,
                duration,
                actionText,
                onActionClicked,
                onDismissed
            )
            snackbar.show()
            return snackbar
        }

        fun showTwoActionSnackbar(
            view: View,
            message: CharSequence,
            duration: Int,
            action1Text: CharSequence,
            action2Text: CharSequence,
            onAction1Clicked: () -> Unit,
            onAction2Clicked: () -> Unit,
            onDismissed: (() -> Unit)? = null
        ) {
            // This is the snackbar actually shown; its own action button carries action1Text and
            // onAction1Clicked.
            val snackbarWithoutAction =
                createSnackbar(view, message, duration, action1Text, onAction1Clicked, onDismissed)
            val action1Button = snackbarWithoutAction.view
                .findViewById<Button>(com.google.android.material.R.id.snackbar_action)
            // A second snackbar is built only to borrow its action button
            val fakeSnackbar = SnackbarUtils.createSnackbar(
                view,
                message,
                duration,
                action2Text,
                onAction1Clicked,
            )
            val action2Button = fakeSnackbar.view
                .findViewById<Button>(com.google.android.material.R.id.snackbar_action)

            // The button must leave its old parent first, because a View can belong to only one
            // ViewGroup and addView would throw otherwise; both casts assume the snackbar_action
            // button sits directly in a SnackbarContentLayout.
            val parent2 = action2Button.parent
            (parent2 as SnackbarContentLayout).removeView(action2Button)
            val parent1 = action1Button.parent
            (parent1 as SnackbarContentLayout).addView(action2Button)
            // Replaces the click handler inherited from the unused snackbar, which ran
            // onAction1Clicked, so the moved button closes the shown snackbar and then runs
            // onAction2Clicked.
            action2Button.setOnClickListener {
                snackbarWithoutAction.dismiss()
                onAction2Clicked()
            }
            snackbarWithoutAction.view
                .findViewById<TextView>(com.google.android.material.R.id.snackbar_text)
                .let {
                    it.maxLines = it.maxLines + 1
                }
            snackbarWithoutAction.show()
        }
    }
}
