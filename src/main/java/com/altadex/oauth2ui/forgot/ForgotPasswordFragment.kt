/*
 * Shows a reset-password screen with one field for a mobile number or email under a back-arrow
 * toolbar, and passes the field and the continue click to a ForgotPasswordPresenter. In onStart
 * the fragment gives the presenter the input field. The view callbacks buttonIsReady and onError
 * then enable the continue button or put an error hint on the field. All UI text comes from
 * ResourceProvider keys. Every view lookup goes through requireView(), which throws if the view is
 * not created, so these methods may run only while the view exists.
 */
package com.altadex.oauth2ui.forgot

import am.altadex.resourcecore.ResourceProvider
import am.upay.android.toolbar.NAVIGATION_ICONS_TYPE

import android.os.Bundle
import android.os.Handler
import android.view.View
import android.widget.TextView

import com.altadex.oauth2ui.R
import com.altadex.oauth2ui.aauthorization.AuthorizationFlow
import com.altadex.oauth2ui.common.BasePresenter
import com.altadex.oauth2ui.common.ToolbarFragment
import com.altadex.oauth2ui.custom.HintTextInputLayout
import com.altadex.oauth2ui.misc.KeyboardUtil
import com.altadex.oauth2ui.style.SSOButton
import com.altadex.oauth2ui.style.SSOEditText

class ForgotPasswordFragment : ToolbarFragment<AuthorizationFlow, ForgotPasswordView>(),
        ForgotPasswordView, View.OnClickListener {

    companion object {
        fun newInstance() = ForgotPasswordFragment()
    }

    /**
     * One presenter instance serves both getPresenter and this fragment's direct calls, so the
     * base class and the fragment work on the same object.
     */
    private var forgotPresenter = ForgotPasswordPresenter()

    override val provideContentResourceId: Int get() {
        return R.layout.fragment_forgot_password
    }

    override fun getTargetView(): View? {
        return requireView().findViewById<SSOButton>(R.id.continueBtn)
    }

    override fun getTitleText(): String {
        return ResourceProvider.getValue("title_reset_password")
    }

    override val getNavigationIconType: NAVIGATION_ICONS_TYPE get() {
        return NAVIGATION_ICONS_TYPE.BACK
    }

    override fun getPresenter(): BasePresenter<AuthorizationFlow, ForgotPasswordView>? = forgotPresenter

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<SSOButton>(R.id.continueBtn).setOnClickListener(this)
        // Posted so the keyboard opens once the input field is attached
        Handler().post { KeyboardUtil.showKeyboard(requireView().findViewById<SSOEditText>(R.id.contentEt)) }
    }

    override fun setupLang() {
        requireView().findViewById<SSOButton>(R.id.continueBtn).text =
                ResourceProvider.getValue("button_continue")
        requireView().findViewById<TextView>(R.id.descriptionTv).text =
                ResourceProvider.getValue("forgot_password_description")
        requireView().findViewById<HintTextInputLayout>(R.id.contentTl).hint =
                ResourceProvider.getValue("input_mobile_or_email")
    }

    override fun onStart() {
        super.onStart()
        // Runs on every onStart, so the presenter gets the field again each time the fragment
        // restarts.
        forgotPresenter.provideInputs(requireView().findViewById<SSOEditText>(R.id.contentEt))
    }

    override fun onClick(v: View) {
        // The keyboard is hidden on any click before the id check, though only continueBtn
        // triggers an action.
        KeyboardUtil.hideKeyboard(requireView().findViewById<SSOEditText>(R.id.contentEt))
        when (v.id) {
            R.id.continueBtn -> forgotPresenter.continueAction(
                    requireView().findViewById<SSOEditText>(R.id.contentEt).text.toString())
        }
    }

    override fun buttonIsReady(valid: Boolean) {
        super.buttonIsReady(valid)
        requireView().findViewById<SSOButton>(R.id.continueBtn).isEnabled = valid
    }

    override fun onError(msg: String?) {
        // msg is used as a ResourceProvider key, not as display text, and null is replaced before
        // lookup.
        requireView().findViewById<HintTextInputLayout>(R.id.contentTl)
                .setErrorHint(ResourceProvider.getValue(msg ?: ""))
    }

}
