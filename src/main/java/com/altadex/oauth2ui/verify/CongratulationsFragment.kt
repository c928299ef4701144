/*
 * The final screen of the authorization flow, with the toolbar hidden and an empty navigation
 * icon. Its title, description and button text come from resource keys in setupLang. Both the OK
 * button and the back key call okClicked on the presenter, which ends the flow through the flow
 * controller.
 */
package com.altadex.oauth2ui.verify

import am.altadex.resourcecore.ResourceProvider.Companion.getValue
import am.upay.android.toolbar.NAVIGATION_ICONS_TYPE
import android.os.Bundle
import android.view.View
import com.altadex.oauth2ui.R
import com.altadex.oauth2ui.aauthorization.AuthorizationFlow
import com.altadex.oauth2ui.common.BasePresenter
import com.altadex.oauth2ui.common.BaseView
import com.altadex.oauth2ui.common.OnBackPressedListener
import com.altadex.oauth2ui.common.ToolbarFragment
import kotlinx.android.synthetic.main.fragment_congratulations.*

class CongratulationsFragment : ToolbarFragment<AuthorizationFlow, BaseView>(), BaseView, OnBackPressedListener,
        View.OnClickListener {

    companion object {
        fun newInstance(): CongratulationsFragment {
            return CongratulationsFragment()
        }
    }

    // A single instance per fragment, which getPresenter hands to the base class, so lifecycle
    // calls and clicks reach the same presenter and its timer.
    private val gratzPresenter = CongratulationsPresenter()

    override fun getPresenter(): BasePresenter<AuthorizationFlow, BaseView>? {
        return gratzPresenter
    }

    override val getNavigationIconType get() = NAVIGATION_ICONS_TYPE.EMPTY

    override val provideContentResourceId get() = R.layout.fragment_congratulations

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        hideToolbar()
        okBtn.setOnClickListener(this)
    }

    override fun setupLang() {
        titleTv.text = getValue("title_congratulations")
        descriptionTv.text = getValue("congratulations_description")
        okBtn.text = getValue("button_go_to_app")
    }

    override fun onClick(v: View) {
        if (v.id == R.id.okBtn) {
            gratzPresenter.okClicked()
        }
    }

    // Returning true consumes the back press, so back finishes the flow the same way as the OK
    // button rather than leaving the screen.
    override fun onHandleBackPressed(): Boolean {
        gratzPresenter.okClicked()
        return true
    }
}
