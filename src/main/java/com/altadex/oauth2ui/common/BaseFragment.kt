/*
 * Base screen that binds itself to the hosting activity's flow controller and an optional
 * presenter, and forwards lifecycle, dialog and error-screen callbacks to that presenter.
 * onViewCreated wires the presenter, then builds the toolbar, runs subclass setup and applies
 * texts, in that order. It also keeps a target view visible above the keyboard and can focus a
 * view and open the keyboard after a short delay.
 */
package com.altadex.oauth2ui.common

import android.graphics.Rect
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.widget.EditText
import androidx.annotation.CallSuper
import androidx.fragment.app.Fragment
import com.altadex.oauth2ui.R
import com.altadex.oauth2ui.SSOProvider
import com.altadex.oauth2ui.internal.SSOTheme
import com.altadex.oauth2ui.misc.KeyboardUtil
import com.altadex.ssoauth2core.SSOClient
import com.altadex.ssoauth2core.common.CoreProgressCallBack

abstract class BaseFragment<V : BaseFlow, T : CoreProgressCallBack> : Fragment(),
    KeyboardChangeListener {

    companion object {
        private const val SHOW_KEYBOARD_DELAY_MILLIS = 200L
    }

    private var mShowHandler: Handler? = null

    protected var ssoProvider: SSOProvider = SSOProvider.provider
    protected var ssoClient: SSOClient = SSOProvider.provider.ssoClient
    protected var theme: SSOTheme = SSOProvider.provider.ssoTheme

    protected lateinit var flowController: V

    /**
     * Extra pixels below the target view that should stay visible when the keyboard opens; loaded
     * from resources in onViewCreated.
     */
    private var targetViewBottomArea = 0

    protected open fun getPresenter(): BasePresenter<V, T>? {
        return null
    }

    abstract fun initializeToolBar()

    abstract fun setupLang()

    protected open fun getTargetView(): View? {
        return null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        targetViewBottomArea = resources.getDimensionPixelSize(R.dimen.target_view_bottom_area)

        // The hosting activity must implement ProvideFlowConnector, or this cast throws; the
        // controller is then cast unchecked to V.
        val flowConnector = activity as ProvideFlowConnector
        @Suppress("UNCHECKED_CAST")
        flowController = flowConnector.getFlowController() as V

        // The presenter receives the controller and this fragment's class before its onViewCreated
        // runs, so it can use them there; the fragment itself is cast unchecked to T.
        getPresenter()?.flowController = flowController
        getPresenter()?.parentClass = this.javaClass
        getPresenter()?.onViewCreated(this as T)

        initializeToolBar()

        onInternalViewCreated(view, savedInstanceState)

        setupLang()
    }

    protected open fun onInternalViewCreated(view: View, savedInstanceState: Bundle?) {
        //custom logic must be override there
    }

    override fun onStart() {
        super.onStart()
        getPresenter()?.onStart(this as T)
    }

    fun onOopsRetryAction(reqCode: Int) {
        getPresenter()?.onOopsRetryAction(reqCode)
    }

    fun onOopsClosedAction(reqCode: Int) {
        getPresenter()?.onOopsClosedAction(reqCode)
    }

    override fun onStop() {
        super.onStop()
        getPresenter()?.onStop()
    }

    @CallSuper
    override fun onShowKeyboard() {
        // keyboard has been opened
        getTargetView()?.let { targetView ->
            val rect = Rect(0, 0, targetView.width,
                targetView.height + targetViewBottomArea)
            // For a 300x100 px view and a 48 px bottom area the rectangle is 300x148, so the
            // screen scrolls to show the view plus that margin.
            targetView.requestRectangleOnScreen(rect, false)
        }
    }

    @CallSuper
    override fun onHideKeyboard() {
    }

    protected fun setFocusViewAndShowKeyboard(targetView: View?) {
        mShowHandler = Handler()
        // with delay requestFocus has been call
        // and this will focused current view and open keyboard
        // otherwise system will show keyboard
        mShowHandler?.postDelayed({
            targetView?.requestFocus()
            if (targetView is EditText) {
                // place cursor on end position
                targetView.setSelection(targetView.length())
            }
            KeyboardUtil.showKeyboard(targetView)
        }, SHOW_KEYBOARD_DELAY_MILLIS)
    }

    protected open fun buttonIsReady(valid: Boolean) {
        // implementation must be override there
    }

    open fun dialogConfirmAction(reqCode: Int, arg: Bundle? = null) {
        getPresenter()?.onDialogConfirm(reqCode, arg)
    }

    open fun dialogCancelAction(reqCode: Int, arg: Bundle? = null) {
        getPresenter()?.onDialogCancel(reqCode, arg)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Drops the pending focus-and-keyboard post so it does not run after the fragment is
        // destroyed.
        mShowHandler?.removeCallbacksAndMessages(null)
    }

}
