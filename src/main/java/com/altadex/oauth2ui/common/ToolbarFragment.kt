/*
 * Base fragment for screens with the shared toolbar. onCreateView leaves building the view to a
 * ToolbarDelegate, and the Toolbar callbacks and BaseView's progress calls forward to that
 * delegate. The defaults are an empty title, a scrollable parent, a non-transparent toolbar and no
 * close on touch; subclasses override whatever differs.
 */
package com.altadex.oauth2ui.common

import am.upay.android.toolbar.Toolbar
import am.upay.android.toolbar.ToolbarDelegate
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.altadex.ssoauth2core.common.CoreProgressCallBack

/**
 * Screen with the common toolbar: ToolbarDelegate builds its view around the content layout, shows
 * its progress and calls back for title and navigation.
 */
abstract class ToolbarFragment<V : BaseFlow, T : CoreProgressCallBack> : BaseFragment<V, T>(), Toolbar, BaseView {

    /**
     * Assigned in onCreateView, so every method that forwards to it needs the view to exist first.
     */
    private lateinit var toolbarDelegate: ToolbarDelegate

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        toolbarDelegate = ToolbarDelegate(this, inflater, container)
        return toolbarDelegate.getView()
    }

    override fun initializeToolBar() {
        toolbarDelegate.initialize()
    }

    override fun startProgress() {
        // mProgressViewStub is nullable; while it is null, starting or ending progress does
        // nothing.
        toolbarDelegate.mProgressViewStub?.showProgress()
    }

    override fun endProgress() {
        toolbarDelegate.mProgressViewStub?.hideProgress()
    }

    override fun getTitleText(): String = ""

    override fun canScrollParent() = true

    override val isCloseFromTouch: Boolean
        get() = false

    override val isTransparentToolbarMode: Boolean
        get() = false

    override fun onNavigationClicked() {
        // The toolbar's navigation icon behaves like a system back press, going through the flow.
        flowController.handleBackPressed()
    }

    override fun setCloseIvVisibility() {
        toolbarDelegate.setCloseIvVisibility()
    }

    override fun setBackIvVisibility() {
        toolbarDelegate.setBackIvVisibility()
    }

    override fun setTitleText(text: String, update: Boolean) {
        toolbarDelegate.setTitleText(text, update)
    }

    override fun setOptionsMenu(vararg args: View) {
        toolbarDelegate.setOptionsMenu(*args)
    }

    fun hideToolbar() {
        toolbarDelegate.hideToolbar()
    }
}
