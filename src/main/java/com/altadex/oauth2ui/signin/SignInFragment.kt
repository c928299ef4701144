/*
 * Connects the sign-in layout to a SignInPresenter. Each start hands the presenter the email and
 * password fields, and a tap on the sign-in button passes their texts to it. The presenter reports
 * back through buttonIsReady, showError and hideError. Taps on recovery and sign-up skip the
 * presenter and go straight to flowController. Every view is looked up through requireView, so
 * these methods must only run while the fragment's view exists.
 */
package com.altadex.oauth2ui.signin

import am.altadex.resourcecore.ResourceProvider
import am.upay.android.toolbar.NAVIGATION_ICONS_TYPE
import android.os.Bundle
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

/**
 * Sign-in screen: an email or phone and a password, with the ways on to password recovery and
 * sign up.
 */
class SignInFragment : ToolbarFragment<AuthorizationFlow, SignInView>(), SignInView, View.OnClickListener {

    companion object {
        fun newInstance() = SignInFragment()
    }

    /**
     * There is one presenter per fragment instance, and getPresenter, onStart and onClick all
     * reach that same object.
     */
    private val signInPresenter = SignInPresenter()

    override val provideContentResourceId: Int
        get() = R.layout.fragment_sign_in

    override val getNavigationIconType: NAVIGATION_ICONS_TYPE
        get() = NAVIGATION_ICONS_TYPE.BACK

    override fun getTitleText(): String = ResourceProvider.getValue("title_sign_in")

    override fun getPresenter(): BasePresenter<AuthorizationFlow, SignInView>? = signInPresenter

    override fun getTargetView(): View? = requireView().findViewById<SSOButton>(R.id.signInBtn)

    override fun onInternalViewCreated(view: View, savedInstanceState: Bundle?) {
        // The four ids here must match the branches of onClick. A view added to one list and not
        // the other either gets no listener or has its taps ignored.
        for (id in arrayOf(R.id.signInBtn, R.id.forgotPasswordTv, R.id.signUpTv, R.id.bannerView)) {
            requireView().findViewById<View>(id).setOnClickListener(this)
        }
    }

    override fun setupLang() {
        requireView().findViewById<HintTextInputLayout>(R.id.emailTl).hint = ResourceProvider.getValue("input_mobile_or_email")
        requireView().findViewById<HintTextInputLayout>(R.id.passwordTl).hint = ResourceProvider.getValue("input_password")
        requireView().findViewById<SSOButton>(R.id.signInBtn).text = ResourceProvider.getValue("button_sign_in")
        requireView().findViewById<TextView>(R.id.forgotPasswordTv).text = ResourceProvider.getValue("button_forgot_password")
        requireView().findViewById<TextView>(R.id.signUpTv).text = ResourceProvider.getValue("button_sign_up")
    }

    /**
     * Inputs are handed over on every start, because the presenter drops its validation on stop.
     */
    override fun onStart() {
        super.onStart()
        signInPresenter.provideInputs(
            requireView().findViewById(R.id.emailEt), requireView().findViewById(R.id.passwordEt))
    }

    override fun onClick(v: View) {
        // This runs on every tap, before the id is checked, so the keyboard also closes on taps
        // that only navigate.
        KeyboardUtil.hideKeyboard(requireView())
        when (v.id) {
            // Both texts are read at tap time and passed to the presenter as plain strings.
            R.id.signInBtn -> signInPresenter.onSignInAction(
                requireView().findViewById<SSOEditText>(R.id.emailEt).text.toString(),
                requireView().findViewById<SSOEditText>(R.id.passwordEt).text.toString())
            R.id.forgotPasswordTv -> flowController.forgotPasswordAction()
            R.id.signUpTv -> flowController.signUpFromSignIn()
            R.id.bannerView -> signInPresenter.onBannerAction()
        }
    }

    /**
     * The button's enabled state follows the presenter's last verdict on the inputs.
     */
    override fun buttonIsReady(valid: Boolean) {
        requireView().findViewById<SSOButton>(R.id.signInBtn).isEnabled = valid
    }

    // msg is a text key; null becomes the empty key.
    override fun showError(msg: String?) {
        // Errors always appear under the password field, even when the email is at fault, and
        // hideError clears that same layout.
        requireView().findViewById<HintTextInputLayout>(R.id.passwordTl).setErrorHint(ResourceProvider.getValue(msg.orEmpty()))
    }

    override fun hideError() {
        requireView().findViewById<HintTextInputLayout>(R.id.passwordTl).clearErrorHint()
    }
}
