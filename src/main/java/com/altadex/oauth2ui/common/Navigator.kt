package com.altadex.oauth2ui.common

import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import com.altadex.oauth2ui.error.OopsFragment

/**
 * Screen transactions of a flow in its activity's container.
 */
interface Navigator {

    val currentFragment: Fragment?

    /**
     * Asks the current screen, when it is an OnBackPressedListener, to handle the back press.
     */
    val isBackConsumed: Boolean

    /**
     * Replaces the current screen; back will not return to it.
     */
    fun addWithoutBackStack(f: Fragment)

    /**
     * Replaces the current screen and records the step, so goBack returns to it.
     */
    fun replaceWithBackStack(f: Fragment)

    /**
     * Drops the whole back stack and shows f in its place.
     */
    fun backTo(f: Fragment)

    /**
     * False when the back stack is empty, so there was nothing to go back to.
     */
    fun goBack(): Boolean

    fun clearBackStack()

    fun showOopsFragment(f: OopsFragment)

    fun showDialog(d: DialogFragment)
}
