/*
 * Refills a toolbar container with the given views, giving each the theme's selectable background,
 * content width and full height.
 */
package am.upay.android.toolbar

import android.view.View
import android.view.ViewGroup

internal object ToolbarIconCompat {

    fun addItems(parent: ViewGroup, vararg args: View){
        parent.removeAllViewsInLayout()

        val attrs = intArrayOf(android.R.attr.selectableItemBackground)
        val ta = parent.context.obtainStyledAttributes(attrs)
        // Falls back to 0 when the attribute does not resolve, and setBackgroundResource(0) then
        // clears each background.
        val backgroundResource = ta.getResourceId(0, 0)
        ta.recycle()

        for (viewItem in args) {
            viewItem.setBackgroundResource(backgroundResource)
            parent.addView(viewItem, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT)
        }
    }
}
