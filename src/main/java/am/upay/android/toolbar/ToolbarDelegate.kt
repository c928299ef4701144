/*
 * Builds a screen frame from fragment_base: a toolbar with title, navigation icon and option icons
 * above a content area whose layout the host supplies. The host calls getView to inflate its
 * content, then initialize to apply background, transparency, title, icon, click handling and
 * keyboard tracking. Setters such as setTitleText, setCloseIvVisibility and setBackIvVisibility
 * only store state before initialize reads it, unless told to update at once. A layout listener on
 * the root compares old and new heights to report keyboard show and hide back to the host.
 */
package am.upay.android.toolbar

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.MarginLayoutParams
import android.view.ViewStub
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.altadex.oauth2ui.R
import com.altadex.oauth2ui.SSOProvider
import com.altadex.oauth2ui.misc.KeyboardUtil
import com.altadex.oauth2ui.misc.SSOProgressViewStub

import kotlinx.android.extensions.LayoutContainer

import kotlin.math.abs

class ToolbarDelegate(val callback: Toolbar, inflater: LayoutInflater, container: ViewGroup?) :
    LayoutContainer {

    /**
     * Inflated once at construction without attaching to container; every later !! relies on this
     * being non-null.
     */
    override val containerView: View? = inflater.inflate(R.layout.fragment_base, container, false)

    /**
     * Assigned in init, which runs after this null default because it comes later in the class
     * body.
     */
    var mProgressViewStub: SSOProgressViewStub? = null

    private var titleText: String = ""

    private var isTransparentToolbar: Boolean = false

    private var isInitializedComplete: Boolean = false

    private var navigationIconsType = NAVIGATION_ICONS_TYPE.EMPTY

    private var navigationIconResId = 0

    private var keyboardVisibleThresholdPx: Int = 0

    fun getView(): View? {
        // Exactly one of the two stubs is inflated; call this once, since an inflated ViewStub
        // leaves the hierarchy and a second lookup finds nothing.
        if (callback.canScrollParent()) {
            containerView!!.findViewById<ViewStub>(R.id.viewStub).apply {
                layoutResource = callback.provideContentResourceId
            }
            containerView!!.findViewById<ViewStub>(R.id.viewStub).inflate()
        } else {
            containerView!!.findViewById<ScrollView>(R.id.contentScrollView).apply {
                visibility = View.GONE
            }
            containerView!!.findViewById<ViewStub>(R.id.viewStubWithOwtScrolling).apply {
                layoutResource = callback.provideContentResourceId
            }
            containerView!!.findViewById<ViewStub>(R.id.viewStubWithOwtScrolling).inflate()
        }

        return containerView
    }

    init {
        // Wraps rootLayout so progress can be shown over the whole frame.
        mProgressViewStub = SSOProgressViewStub.create(containerView!!.findViewById<FrameLayout>(R.id.rootLayout))
    }

    fun initialize() {
        containerView?.run {
            setBackgroundColor(SSOProvider.provider.ssoTheme.backgroundColor)
            // Either the delegate's flag or the host's mode zeroes the top margin of the root's
            // second child and clears the toolbar background.
            if (isTransparentToolbar || callback.isTransparentToolbarMode) {
                resetToolbarMargins(findContainer())
                findViewById<ConstraintLayout>(R.id.toolbarVg).setBackgroundColor(Color.TRANSPARENT)
            }
            // Makes taps on the content stop there rather than reaching views behind it.
            if (callback.isCloseFromTouch) {
                findContentContainerAndSetCloseListener()
            }
            // A title stored by setTitleText before this call is kept; only an empty title falls
            // back to the host.
            if (titleText.isEmpty())
                titleText = callback.getTitleText()

            findViewById<TextView>(R.id.titleTv).text = titleText

            // A type set earlier through setCloseIvVisibility or setBackIvVisibility wins over the
            // host's type.
            when (navigationIconsType.takeIf { it != NAVIGATION_ICONS_TYPE.EMPTY } ?: callback.getNavigationIconType) {
                // OTHER and EMPTY reach the empty else branch, leaving whatever icon the layout
                // already shows.
                NAVIGATION_ICONS_TYPE.BACK -> {
                    findViewById<ImageView>(R.id.navigationIcon)?.setImageResource(NAVIGATION_ICONS_TYPE.BACK.iconResId)
                }
                NAVIGATION_ICONS_TYPE.CLOSE -> {
                    findViewById<ImageView>(R.id.navigationIcon)?.setImageResource(NAVIGATION_ICONS_TYPE.CLOSE.iconResId)
                }
                else -> {
                }
            }

            // The keyboard is hidden before the host handles the click, so navigation never leaves
            // it open.
            findViewById<FrameLayout>(R.id.navigationIconLayout)?.setOnClickListener {
                KeyboardUtil.hideKeyboard(containerView)
                callback.onNavigationClicked()
            }
            // Adds a new listener on each call, so calling initialize twice doubles keyboard
            // notifications.
            registerKeyboardChangeListener()
        }
        isInitializedComplete = true
    }

    fun setOptionsMenu(vararg args: View) {
        // Replaces any icons set by an earlier call rather than appending.
        containerView!!.findViewById<LinearLayout>(R.id.customToolbarIconsLayout)?.let { layout ->
            ToolbarIconCompat.addItems(layout, *args)
        }
    }

    /**
     * Stored only; takes effect on the next initialize.
     */
    fun setCloseIvVisibility() {
        navigationIconsType = NAVIGATION_ICONS_TYPE.CLOSE
    }

    fun setBackIvVisibility() {
        navigationIconsType = NAVIGATION_ICONS_TYPE.BACK
    }

    private fun setNavigationIcon(iconId: Int) {
        navigationIconsType = NAVIGATION_ICONS_TYPE.OTHER
        navigationIconResId = iconId
    }

    // An empty click listener makes the content consume taps
    private fun findContentContainerAndSetCloseListener() = containerView?.run {
        // The root's first child gets the listener, or its own first child when that child is a
        // ScrollView.
        var clickableContainer: View? = findViewById<FrameLayout>(R.id.rootLayout).getChildAt(0)
        if (clickableContainer is ScrollView) {
            clickableContainer = clickableContainer.getChildAt(0)
        }
        clickableContainer?.setOnClickListener {}
    }

    /** if update is true the title text will be immediately applied
     * otherwise it will be applied on initialize()
     */
    fun setTitleText(text: String, update: Boolean) {
        titleText = text
        // Without update the text waits for initialize, which keeps it because it is no longer
        // empty.
        if (update)
            containerView!!.findViewById<TextView>(R.id.titleTv).text = titleText
    }

    /**
     * Hides the toolbar and removes the top margin of the content
     */
    fun hideToolbar() {
        containerView!!.findViewById<ConstraintLayout>(R.id.toolbarVg).visibility = View.GONE
        // findContainer casts containerView to ViewGroup, so the margin reset is skipped when it
        // is not one.
        if (containerView !is ViewGroup) {
            return
        }

        findContainer().also {
            resetToolbarMargins(it)
        }
    }

    fun setTransparentToolbar() {
    }

    fun showToolbar() {
        containerView!!.findViewById<ConstraintLayout>(R.id.toolbarVg).visibility = View.VISIBLE
    }

    fun setNavigationIconVisibility(isVisible: Boolean) {
        // GONE also frees the icon's space in the toolbar row.
        containerView!!.findViewById<ImageView>(R.id.navigationIcon).visibility = if (isVisible) View.VISIBLE else View.GONE
    }

    fun hideShadowSeparator() {
    }

    /**
     * Index 1 is taken to be the content below the toolbar, child 0 being the toolbar.
     */
    private fun findContainer(): View = (containerView as ViewGroup).getChildAt(1)

    private fun resetToolbarMargins(childView: View) {
        // Only MarginLayoutParams have a top margin; reassigning the params makes the view lay out
        // again.
        childView.layoutParams?.let {
            if (it is MarginLayoutParams) {
                it.topMargin = 0
                childView.layoutParams = it
            }
        }
    }

    fun disableBackButtonRipple() {
        // Clearing the background removes the pressed ripple while keeping the image.
        containerView!!.findViewById<ImageView>(R.id.navigationIcon).background = null
    }

    private fun registerKeyboardChangeListener() {
        containerView!!.findViewById<FrameLayout>(R.id.rootLayout).apply {
            // Height change, in pixels, that must be exceeded before a resize counts as the
            // keyboard.
            keyboardVisibleThresholdPx = resources.getDimensionPixelSize(R.dimen.keyboard_height)
        }
        containerView!!.findViewById<FrameLayout>(R.id.rootLayout)
            .addOnLayoutChangeListener { _, _, top, _, bottom, _, oldTop, _, oldBottom ->
                val oldHeight = oldBottom - oldTop
                val newHeight = bottom - top
                // A zero old height marks the first layout, which is not a keyboard change. With a
                // 200 px threshold, 1800 to 1000 shrinks by 800 and reports show; 1000 to 1800
                // reports hide; a 100 px change reports nothing.
                if (oldHeight != 0) {
                    if (abs(newHeight - oldHeight) > keyboardVisibleThresholdPx) {
                        if (oldHeight > newHeight) {
                            callback.onShowKeyboard()
                        } else {
                            callback.onHideKeyboard()
                        }
                    }
                }
            }
    }

}
