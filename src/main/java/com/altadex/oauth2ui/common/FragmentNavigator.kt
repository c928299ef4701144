package com.altadex.oauth2ui.common

import androidx.annotation.IdRes
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.altadex.oauth2ui.error.OopsFragment

/**
 * Transactions are committed, not run at once, so a screen may navigate while its own transaction
 * is still running; the pending ones run in order on the main thread.
 */
class FragmentNavigator(private val fragmentManager: FragmentManager,
                        @IdRes private val containerId: Int) : Navigator {

    override val currentFragment: Fragment?
        get() = fragmentManager.findFragmentById(containerId)

    /**
     * False also when the current screen is not an OnBackPressedListener.
     */
    override val isBackConsumed: Boolean
        get() = (currentFragment as? OnBackPressedListener)?.onHandleBackPressed() ?: false

    /**
     * With no back stack entry, back cannot return to the replaced screen.
     */
    override fun addWithoutBackStack(f: Fragment) {
        fragmentManager.beginTransaction().replace(containerId, f).commit()
    }

    override fun replaceWithBackStack(f: Fragment) {
        fragmentManager.beginTransaction().replace(containerId, f).addToBackStack(null).commit()
    }

    /**
     * With replaceCurrent the current screen's back stack entry is popped first, so two screens
     * that swap with each other (sign in and sign up) never pile up on the back stack.
     */
    fun replaceWithBackStack(f: Fragment, replaceCurrent: Boolean) {
        // The pop is queued too, before the replace, so both run in this order; with an empty back
        // stack it does nothing.
        if (replaceCurrent) fragmentManager.popBackStack()
        replaceWithBackStack(f)
    }

    override fun backTo(f: Fragment) {
        // Queued before the add, so f becomes the only screen with nothing to go back to.
        clearBackStack()
        addWithoutBackStack(f)
    }

    override fun goBack(): Boolean {
        // The count holds only executed entries, not transactions still pending.
        if (fragmentManager.backStackEntryCount == 0) return false
        fragmentManager.popBackStack()
        return true
    }

    override fun clearBackStack() {
        fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE)
    }

    override fun showOopsFragment(f: OopsFragment) {
        // Tagged by class name, the same way showDialog tags its dialogs.
        f.show(fragmentManager, OopsFragment::class.java.simpleName)
    }

    override fun showDialog(d: DialogFragment) {
        d.show(fragmentManager, d.javaClass.simpleName)
    }
}
