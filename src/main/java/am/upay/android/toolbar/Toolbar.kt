/*
 * Contract a host screen fulfils so ToolbarDelegate can read its title, icon kind and mode flags,
 * and pass on navigation clicks and keyboard changes.
 */
package am.upay.android.toolbar

import android.view.View

import com.altadex.oauth2ui.common.KeyboardChangeListener
import com.altadex.oauth2ui.common.ResourceId

interface Toolbar : ResourceId, KeyboardChangeListener {

    fun getTitleText(): String

    val getNavigationIconType: NAVIGATION_ICONS_TYPE

    val isCloseFromTouch: Boolean

    fun onNavigationClicked()

    fun setCloseIvVisibility()

    fun setBackIvVisibility()

    fun setTitleText(text: String, update: Boolean = false)

    fun setOptionsMenu(vararg args: View)

    val isTransparentToolbarMode: Boolean

    /**
     * True makes the delegate inflate content inside its scroll view; false hides that scroll view
     * and uses the non-scrolling stub.
     */
    fun canScrollParent(): Boolean
}
