/*
 * Builds a full-size CircleAnimationLayout spinner, inserts it into a given FrameLayout or
 * RelativeLayout, and switches it on and off. Callers get an instance only through the create
 * factories, which choose the parent type and child index; the private constructors build the view
 * with onCreateView and add it at once. showProgress and hideProgress check a shared isVisibility
 * flag, so repeated calls do nothing, and adaptToVisibility keeps that flag, the animation and the
 * view's visibility in step.
 */
package com.altadex.oauth2ui.misc

import android.content.Context
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.RelativeLayout
import androidx.core.content.ContextCompat
import com.altadex.oauth2ui.R
import com.altadex.oauth2ui.custom.CircleAnimationLayout

class SSOProgressViewStub {

    // Hides the progress when the view leaves the window
    private val mOnAttachStateChangeListener = object : View.OnAttachStateChangeListener {
        override fun onViewAttachedToWindow(v: View) {

        }

        override fun onViewDetachedFromWindow(v: View) {
            hideProgress()
        }

    }

    /**
     * Declared without an initializer; each private constructor assigns it from onCreateView, so
     * it is set before any method can use it.
     */
    private var mView: CircleAnimationLayout

    private fun onCreateView(context: Context): CircleAnimationLayout {
        val progressBarView = CircleAnimationLayout(context)

        progressBarView.apply {
            circlesColors = arrayOf(ContextCompat.getColor(context, R.color.white), ContextCompat.getColor(context, R.color.white), ContextCompat.getColor(context, R.color.white))
            // getDimension returns pixels as a Float and toInt truncates, so 4.75px becomes 4.
            circlesRadius = context.resources.getDimension(R.dimen.circle_animation__layout_circles_radius).toInt()
            distance = context.resources.getDimension(R.dimen.circle_animation__layout_distance).toInt()
            duration = context.resources.getInteger(R.integer.circle_animation__layout_duration)
            val typedValue = TypedValue()
            // Reads the float stored under this dimen entry through TypedValue rather than
            // getDimension, so no density scaling is applied.
            context.resources.getValue(R.dimen.circle_animation__layout_scale_size, typedValue, true)
            scaleSize = typedValue.float
            setBackgroundColor(ContextCompat.getColor(context, R.color.progress_background))
            addOnAttachStateChangeListener(mOnAttachStateChangeListener)
            // Starts hidden to match the initial false of isVisibility; showProgress is the only
            // way to make it visible.
            visibility = View.GONE
            gravity = Gravity.CENTER
        }
        progressBarView.init()

        return progressBarView
    }

    var isVisibility: Boolean = false
        private set

    private constructor(frameLayout: FrameLayout, index: Int) {
        val context = frameLayout.context

        mView = onCreateView(context)
        frameLayout.addView(mView, index, LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT))
    }

    private constructor(relativeLayout: RelativeLayout, index: Int) {
        val context = relativeLayout.context

        mView = onCreateView(context)
        relativeLayout.addView(mView, index, RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT))
    }

    companion object {

        @JvmStatic
        fun create(frameLayout: FrameLayout): SSOProgressViewStub {
            // Index -1 appends the spinner as the last child, which a FrameLayout draws above its
            // siblings.
            return SSOProgressViewStub(frameLayout, -1)
        }

        @JvmStatic
        fun create(frameLayout: FrameLayout, index: Int): SSOProgressViewStub {
            return SSOProgressViewStub(frameLayout, index)
        }

        @JvmStatic
        fun create(relativeLayout: RelativeLayout): SSOProgressViewStub {
            return SSOProgressViewStub(relativeLayout, -1)
        }

        @JvmStatic
        fun create(relativeLayout: RelativeLayout, index: Int): SSOProgressViewStub {
            return SSOProgressViewStub(relativeLayout, index)
        }
    }

    fun showProgress() {
        if (!isVisibility) {
            adaptToVisibility(View.VISIBLE)
        }
    }

    fun hideProgress() {
        if (isVisibility) {
            adaptToVisibility(View.GONE)
        }
    }

    /**
     * Any value other than VISIBLE stops the animation and clears the flag; the view's visibility
     * is set last, to the value passed in.
     */
    private fun adaptToVisibility(visibility: Int) {
        if (visibility == View.VISIBLE) {
            isVisibility = true
            mView.start()
        } else {
            isVisibility = false
            mView.stop()
        }
        mView.visibility = visibility

    }

}
