/*
 * Shows a horizontal row of CircleViews, one per entry in circlesColors, and pulses them in turn
 * by scaling each up to scaleSize and back to 1. Callers set circlesColors and any size or timing
 * fields, then call init() once to build the views and one AnimatorSet per circle; start() before
 * that fails because animatorSetArray is lateinit. start() posts the shared mRunnable once per
 * circle, and each run starts the next set from currAnimationSet. The end of the last set calls
 * start() again, looping until stop() sets isCanceled.
 */
package com.altadex.oauth2ui.custom

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.PropertyValuesHolder
import android.content.Context
import android.os.Handler
import android.util.AttributeSet
import android.view.ViewGroup
import android.widget.LinearLayout
import com.altadex.oauth2ui.misc.Utils

class CircleAnimationLayout : LinearLayout {
    var circlesRadius: Int
    var scaleSize: Float
    var duration: Int
    private var mDistance = 0
    private val mHandler = Handler()
    private lateinit var animatorSetArray: Array<AnimatorSet?>
    var circlesColors: Array<Int>? = null
    private var currIndex = -1
    private var animationDuration: Long = 0
    private var isCanceled = false

    fun init() {
        orientation = HORIZONTAL
        circlesColors?.let {
            // Splits the total duration into size + 1 steps; with 1200 ms and three colours each
            // step is 300 ms.
            animationDuration = (duration / (it.size + 1)).toLong()
            animatorSetArray = arrayOfNulls(it.size)
            for (i in it.indices) {
                val circleView =
                    CircleView(context, circlesRadius, it[i])
                val layoutParams = LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                )
                when (i) {
                    0 -> {
                        // Scaling pivots on the view's centre by default, so a scaled circle grows
                        // by (scaleSize - 1) * radius on each side, and this margin leaves that
                        // room: 30 px for scale 2 and radius 30 px. A single circle matches only
                        // this branch, so it gets no end margin.
                        layoutParams.marginStart = (scaleSize * circlesRadius - circlesRadius).toInt()
                    }
                    it.size - 1 -> {
                        layoutParams.marginStart = distance
                        layoutParams.marginEnd = (scaleSize * circlesRadius - circlesRadius).toInt()
                    }
                    else -> {
                        layoutParams.marginStart = distance
                    }
                }
                circleView.layoutParams = layoutParams
                addView(circleView)
                animatorSetArray[i] = createAnimationSet(circleView)
            }
        }
    }

    fun start() {
        isCanceled = false
        for (i in animatorSetArray.indices) {
            // Delays rise by half a step: with 300 ms steps and three circles the posts run at 0,
            // 150 and 300 ms. Which set each post starts comes from currIndex, not from i.
            mHandler.postDelayed(mRunnable, (i * animationDuration / 2))
        }
    }

    fun stop() {
        // Drops posts that have not run yet, and resetting currIndex makes the next start() begin
        // at the first circle.
        mHandler.removeCallbacksAndMessages(null)
        currIndex = -1
        // Set before the sets end, so the last set's end listener does not restart the cycle.
        isCanceled = true
        for (animatorSet in animatorSetArray) {
            animatorSet?.end()
        }
    }

    private val mRunnable: Runnable = object : Runnable {
        override fun run() {
            startAnimation(currAnimationSet)
        }
    }

    private fun createAnimationSet(circleView: CircleView): AnimatorSet {
        val beforeAnimation = ObjectAnimator.ofPropertyValuesHolder(
            circleView,
            PropertyValuesHolder.ofFloat(SCALE_X, 1f),
            PropertyValuesHolder.ofFloat(SCALE_Y, 1f)
        )
        val afterAnimation = ObjectAnimator.ofPropertyValuesHolder(
            circleView, PropertyValuesHolder.ofFloat(
                SCALE_X, scaleSize
            ), PropertyValuesHolder.ofFloat(SCALE_Y, scaleSize)
        )
        val animatorSet = AnimatorSet()
        // AnimatorSet.setDuration applies to each child, so with 300 ms steps the grow and the
        // shrink each take 600 ms.
        animatorSet.duration = 2 * animationDuration
        animatorSet.playSequentially(afterAnimation, beforeAnimation)
        return animatorSet
    }

    internal fun startAnimation(animatorSet: AnimatorSet?) {
        animatorSet?.let {
            // Clears the listener from an earlier run so that repeated starts do not stack
            // listeners.
            it.removeAllListeners()
            it.addListener(object : Animator.AnimatorListener {
                override fun onAnimationRepeat(animation: Animator?) {} 
                override fun onAnimationCancel(animation: Animator?) {}
                override fun onAnimationStart(animation: Animator?) {}
                override fun onAnimationEnd(animation: Animator?) {
                    if (!isCanceled) {
                        // Only the end of the last circle's set restarts the cycle, which posts
                        // all circles again.
                        if (animation == animatorSetArray.last()) {
                            start()
                        }
                    }
                }
            })
            it.start()
        }
    }

    /**
     * Each read advances currIndex and wraps from the last index to 0, so with three sets
     * successive reads give 0, 1, 2, 0.
     */
    internal val currAnimationSet: AnimatorSet?
        get() {
            if (currIndex == animatorSetArray.size - 1) {
                currIndex = 0
            } else {
                currIndex++
            }
            return animatorSetArray[currIndex]
        }

    /**
     * Never below 1.1 * scaleSize * circlesRadius, so that scaled neighbours keep a gap; with
     * scale 2 and radius 30 px, a set value of 50 reads back as 66.
     */
    var distance: Int
        get() = mDistance.coerceAtLeast((scaleSize * circlesRadius * 1.1).toInt())
        set(value) {
            mDistance = value
        }

    /**
     * Defaults are a 10 dp radius, 25 dp spacing, scale 2 and a 1200 ms cycle. circlesColors stays
     * null, so init() builds nothing until colours are set.
     */
    constructor(context: Context) : super(context) {
        circlesRadius = Utils.dpToPx(context, 10f)
        mDistance = Utils.dpToPx(context, 25f)
        scaleSize = 2f
        duration = 1200
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        circlesRadius = Utils.dpToPx(context, 10f)
        mDistance = Utils.dpToPx(context, 25f)
        scaleSize = 2f
        duration = 1200
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        circlesRadius = Utils.dpToPx(context, 10f)
        mDistance = Utils.dpToPx(context, 25f)
        scaleSize = 2f
        duration = 1200
    }

}
