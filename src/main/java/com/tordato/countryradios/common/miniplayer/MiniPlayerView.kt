/*
 * Inflates the player card layout into this FrameLayout and exposes its child views for
 * MiniPlayerFragment to wire up, together with setters for the pro, favourite and play icons. The
 * other methods drive an error overlay group and two animation views: the primary one is switched
 * between a playing and a default animation, and the secondary one is played or cancelled and
 * rewound to progress 0. The binding is created once in the initializer, so every public view
 * reference is non-null once construction finishes.
 */
package com.tordato.countryradios.common.miniplayer

import android.content.Context
import android.util.AttributeSet
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.Group
import androidx.viewbinding.ViewBinding
import com.garlano.android.getInflater
import com.garlano.android.view.fadeInGroup
import com.garlano.android.view.fadeOutGroup
import com.tordato.countryradios.ArrayRes
import com.tordato.countryradios.DrawableRes
import com.tordato.countryradios.StringRes
import com.tordato.countryradios.databinding.PlayerCardBinding

/**
 * Compact player card shown by [MiniPlayerFragment].
 */
class MiniPlayerView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0, defStyleRes: Int = 0,
) : FrameLayout(context, attrs, defStyleAttr, defStyleRes) {

    /**
     * Inflated with attachToRoot = true, so the card's views become children of this FrameLayout;
     * this initializer must stay above the view references below, which read it during
     * construction.
     */
    private val binding: PlayerCardBinding? = inflateBinding() as? PlayerCardBinding

    // --------------------------------------------------------------------------------------------
// Public View references
// --------------------------------------------------------------------------------------------
    val root: ViewGroup = binding!!.root
    /**
     * Each reference is read once at construction and asserts the binding is non-null.
     */
    val hasPlayableGroup: Group = binding!!.hasPlayableGroup
    val playableIcon: ImageView = binding!!.ivPlayableIcon
    val ibIconMore: ImageButton = binding!!.ibIconMore
    val ibIconPlay: ImageButton = binding!!.ibIconPlay
    val ibIconFav: ImageButton = binding!!.ibIconFav
    val ibIconPro: ImageButton = binding!!.ibIconPro
    val tvTitle: TextView = binding!!.tvTitle
    val tvSubtitle: TextView = binding!!.tvSubtitle

    private fun inflateBinding(): ViewBinding =
        PlayerCardBinding.inflate(context.getInflater(), this, true)

    // --------------------------------------------------------------------------------------------
// --- Pro button -------------------------------------------------------------------------
    // --------------------------------------------------------------------------------------------

    fun setProIcon(isPro: Boolean) {
        // The on state sets its image and description and makes the button visible; the other
        // branch only swaps image and description and leaves visibility as it is.
        val context = binding!!.root.context
        when {
            isPro -> binding!!.ibIconPro.apply {
                setImageResource(DrawableRes.proIconOn)
                contentDescription = context.getString(StringRes.proDescriptionOn)
                visibility = VISIBLE
            }

            else -> binding!!.ibIconPro.apply {
                setImageResource(DrawableRes.proIconOff)
                contentDescription = context.getString(StringRes.proDescriptionOff)
            }
        }
    }

    // --------------------------------------------------------------------------------------------
// --- Favorites --------------------------------------------------------------------------
    // --------------------------------------------------------------------------------------------
    fun setFavIcon(isFavorite: Boolean) {
        binding?.let {
            val favRes = if (isFavorite) DrawableRes.favoriteOn else DrawableRes.favoriteOff
            it.ibIconFav.setImageResource(favRes)
        }
    }

    // --------------------------------------------------------------------------------------------
// --- Transport --------------------------------------------------------------------------
    // --------------------------------------------------------------------------------------------
    fun setPlayIcon(playing: Boolean) {
        val icon = if (playing) DrawableRes.playIconActive else DrawableRes.playIconIdle
        binding?.ibIconPlay?.setImageResource(icon)
    }

    // --------------------------------------------------------------------------------------------
// --- Error / status overlays ------------------------------------------------------------
    // --------------------------------------------------------------------------------------------
    fun fadeInError() {
        // Clears the group's current animation before the next fade starts, so an earlier fade
        // does not finish on top of it.
        val binding = binding ?: return
        binding.groupPlayerError.clearAnimation()
        binding.groupPlayerError.fadeOutGroup(binding.root)
    }

    fun fadeOutError() {
        binding?.let {
            it.groupPlayerError.clearAnimation()
            // Fades the error group in, then through its end action fades it out again after a delay, so
            // the error shows only briefly.
            it.groupPlayerError.fadeInGroup(it.root, runnable = { hideErrorGroup(it) })
        }
    }

    /**
     * The 3000 ms start delay is how long the error group stays on screen before it fades away.
     */
    private fun hideErrorGroup(binding: PlayerCardBinding) {
        binding.groupPlayerError.fadeOutGroup(binding.root, startDelay = 3000L)
    }

    // --------------------------------------------------------------------------------------------
// --- Loading / playing animations -------------------------------------------------------
    // --------------------------------------------------------------------------------------------
    fun playLoadingAnimation() {
        // Starting the secondary animation also stops the primary one and restores its default
        // animation.
        binding?.let {
            it.secondaryAnimation.playAnimation()
            resetPlayAnimation()
        }
    }

    /**
     * Loads the playing animation into the primary view and starts it, then stops and rewinds the
     * secondary animation.
     */
    fun playErrorAnimation() {
        binding?.let {
            binding!!.primaryAnimation.setAnimation(ArrayRes.playingAnimation)
            binding!!.primaryAnimation.playAnimation()
            resetLoadingAnimation()
        }
    }

    /**
     * Returns both animation views to their idle state; refreshUi calls this for the error,
     * stopped and paused states.
     */
    fun resetAnimations() {
        resetLoadingAnimation()
        resetPlayAnimation()
    }

    fun resetLoadingAnimation() {
        binding?.let {
            it.secondaryAnimation.cancelAnimation()
            // Progress 0 rewinds to the first frame, so the next play starts from the beginning.
            it.secondaryAnimation.setProgress(0f)
        }
    }

    fun resetPlayAnimation() {
        binding?.let {
            // Stop and rewind the animation
            it.primaryAnimation.cancelAnimation()
            it.primaryAnimation.setProgress(0f)
            // Restore the default animation
            it.primaryAnimation.setAnimation(ArrayRes.defaultAnimation)
        }
    }
}
