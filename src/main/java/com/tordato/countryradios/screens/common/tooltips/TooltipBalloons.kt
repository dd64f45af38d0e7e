/*
 * Builds one-time tooltip balloons shown below an anchor view, with a dimmed overlay that leaves a
 * rounded cut-out around the anchor. showTooltipForActivity and showTooltipForFragment only supply
 * the context and lifecycle owner to showBalloon. showBalloon configures the Balloon, wires the
 * dismissal and anchor-tap callbacks, then shows it. Anchor taps made through the overlay reach
 * onAnchorTap via attachTouchHandler, which passes only in-anchor touches to a detector from
 * createGestureDetector.
 */
package com.tordato.countryradios.screens.common.tooltips

import android.content.Context
import android.graphics.Rect
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import androidx.annotation.RawRes
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.lifecycle.LifecycleOwner
import com.tordato.countryradios.ColorRes
import com.skydoves.balloon.Balloon
import com.skydoves.balloon.BalloonAlign
import com.skydoves.balloon.BalloonHighlightAnimation
import com.skydoves.balloon.BalloonSizeSpec
import com.skydoves.balloon.ArrowPositionRules
import com.skydoves.balloon.overlay.BalloonOverlayRoundRect
import com.skydoves.balloon.BalloonPersistence

/**
 * Shared utility for showing interactive tooltip balloons with skydoves Balloon library.
 */
object TooltipBalloons {

    /**
     * Creates a GestureDetector for handling taps on tooltip anchor views.
     */
    fun createGestureDetector(context: Context, view: View, onTap: (View) -> Unit) =
        GestureDetector(context, object : GestureDetector.SimpleOnGestureListener() {
            override fun onDown(e: MotionEvent): Boolean = true
            // Passes the anchor view captured at creation, not the view that received the events.
            override fun onSingleTapUp(e: MotionEvent): Boolean {
                onTap(view)
                return true
            }
        })

    /**
     * Attaches a touch handler to a balloon so taps on the anchor view trigger [onTap].
     */
    fun Balloon.attachTouchHandler(view: View, onTap: (View) -> Unit) {
        // One detector per balloon, reused for every overlay touch so it can pair each down with
        // its up.
        val gestureDetector = createGestureDetector(view.context, view, onTap)
        // This Rect is reused, and it is refreshed on every event because the anchor may have
        // moved or scrolled.
        val anchorRect = Rect()

        // Only touches inside the anchor's visible area are forwarded to the detector
        setOnBalloonOverlayTouchListener { v, event ->
            view.getGlobalVisibleRect(anchorRect)
            // Raw coordinates are screen-relative like the global rect. For a rect
            // (100,200)-(300,260), a touch at (150,230) is forwarded and consumed, while one at
            // (150,300) returns false and stays unconsumed.
            if (anchorRect.contains(event.rawX.toInt(), event.rawY.toInt())) {
                // Only in-rect events reach the detector, so a press that starts on the anchor and
                // lifts outside it never produces a tap.
                gestureDetector.onTouchEvent(event)
                true
            } else false
        }
    }

    /**
     * Checks whether this tooltip should be shown based on its preference name.
     */
    fun shouldShowTooltip(context: Context, preferenceName: String): Boolean {
        // Uses the same limit of 1 that showBalloon sets through setShowCounts, so a caller can
        // check a preference name before showing.
        return BalloonPersistence.getInstance(context.applicationContext).shouldShowUp(preferenceName, 1)
    }

    /**
     * Shows an interactive tooltip with touch handling on the anchor view.
     */
    fun showBalloon(
        context: Context,
        lifecycleOwner: LifecycleOwner,
        text: String,
        @RawRes iconRes: Int,
        view: View,
        preferenceName: String,
        dismissOnTap: Boolean = true,
        onAnchorTap: ((View) -> Unit)? = null,
    ) {
        val balloon = Balloon.Builder(context).apply {
            setLifecycleOwner(lifecycleOwner)
            setWidth(BalloonSizeSpec.WRAP)
            setHeight(BalloonSizeSpec.WRAP)
            setPadding(10)
            setText(text)
            setTextColorResource(ColorRes.tooltipText)
            setBackgroundColorResource(ColorRes.tooltipBackground)
            setIconDrawableResource(iconRes)
            setIconSize(35)
            // Keeps the arrow pointing at the anchor rather than at the balloon's centre.
            setArrowPositionRules(ArrowPositionRules.ALIGN_ANCHOR)
            setBalloonHighlightAnimation(BalloonHighlightAnimation.SHAKE)
            // The overlay dims the screen except for a rounded rectangle, radius 12, around the
            // anchor, with a 3-unit coloured padding ring.
            setIsVisibleOverlay(true)
            setOverlayColorResource(ColorRes.tooltipOverlay)
            setOverlayShape(BalloonOverlayRoundRect(12f, 12f))
            setOverlayPaddingColorResource(ColorRes.tooltipOverlayPadding)
            setOverlayPadding(3f)

            // Configure preference-based session tracking
            if (preferenceName.isNotBlank()) {
                setPreferenceName(preferenceName)
                setShowCounts(1)
            }

            // Every automatic dismissal is off, so the balloon stays until a listener below calls
            // dismiss or the lifecycle owner ends it.
            setDismissWhenTouchOutside(false)
            setDismissWhenClicked(false)
            setDismissWhenOverlayClicked(false)

        }.build()

        // Both wrappers leave this at true; with false and no onAnchorTap, no code here dismisses
        // the balloon.
        if (dismissOnTap) {
            balloon.setOnBalloonOverlayClickListener { balloon.dismiss() }
        }

        // A tap on the balloon body and a tap on the anchor through the overlay both run the
        // callback and then dismiss.
        if (onAnchorTap != null) {
            balloon.setOnBalloonClickListener { v ->
                onAnchorTap(v)
                balloon.dismiss()
            }

            balloon.attachTouchHandler(view) { v ->
                onAnchorTap(v)
                balloon.dismiss()
            }
        }

        // Always aligned below the anchor; once the show count for the name is used up, the
        // library does not show it.
        balloon.showAlign(BalloonAlign.BOTTOM, view)
    }

    fun showTooltipForActivity(
        activity: AppCompatActivity,
        message: String,
        @RawRes iconRes: Int,
        target: View,
        preferenceName: String,
        onAnchorTap: ((View) -> Unit)? = null,
    ) {
        showBalloon(
            context = activity,
            lifecycleOwner = activity,
            text = message,
            iconRes = iconRes,
            view = target,
            preferenceName = preferenceName,
            onAnchorTap = onAnchorTap,
        )
    }

    /**
     * requireContext throws if the fragment is not attached, and the balloon follows the
     * fragment's lifecycle rather than its view lifecycle.
     */
    fun showTooltipForFragment(
        fragment: Fragment,
        message: String,
        @RawRes iconRes: Int,
        target: View,
        preferenceName: String,
        onAnchorTap: ((View) -> Unit)? = null,
    ) {
        showBalloon(
            context = fragment.requireContext(),
            lifecycleOwner = fragment,
            text = message,
            iconRes = iconRes,
            view = target,
            preferenceName = preferenceName,
            onAnchorTap = onAnchorTap,
        )
    }
}
