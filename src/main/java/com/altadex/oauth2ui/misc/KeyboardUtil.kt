/*
 * Shows or hides the soft keyboard through the InputMethodManager taken from a view's context, and
 * null views are ignored.
 */
package com.altadex.oauth2ui.misc

import android.app.Activity
import android.view.View
import android.view.inputmethod.InputMethodManager

object KeyboardUtil {
    fun showKeyboard(view: View?) {
        view?.apply {
            requestFocus()
            val imm = context.getSystemService(Activity.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.showSoftInput(this, InputMethodManager.SHOW_IMPLICIT)
        }
    }

    /**
     * toggleSoftInput flips the keyboard state, so this call may hide the keyboard if it is
     * already shown.
     */
    fun showToggleKeyboard(view: View?) {
        view?.apply {

            requestFocus()
            val imm = context.getSystemService(Activity.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0)
        }
    }

    /**
     * Clears focus on every given view, but hides the keyboard using only the first view's context
     * and window token. Nothing happens if the first view is null.
     */
    fun hideKeyboard(vararg views : View?) {
        if (views.isNullOrEmpty())
            return
        views[0]?.let {
            val imm = it.context.getSystemService(Activity.INPUT_METHOD_SERVICE) as? InputMethodManager ?: return

            views.forEach { it?.clearFocus() }
            imm.hideSoftInputFromWindow(views[0]?.windowToken, 0)

        }
    }
}
