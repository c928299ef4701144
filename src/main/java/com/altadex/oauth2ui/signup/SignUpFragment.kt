/*
 * Connects the registration layout to a SignUpPresenter. setupLang fills the texts and asks the
 * presenter to mark the mandatory fields. onStart hands the presenter the inputs, then wires focus
 * listeners that report each field's text whenever its focus changes. The sign-up tap passes all
 * four texts at once. The presenter answers through the error and hint methods below. Sign-in goes
 * straight to flowController, while privacy, terms and banner taps go to the presenter.
 */
package com.altadex.oauth2ui.signup

import am.altadex.resourcecore.ResourceProvider
import am.upay.android.toolbar.NAVIGATION_ICONS_TYPE
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.altadex.oauth2ui.R
import com.altadex.oauth2ui.aauthorization.AuthorizationFlow
import com.altadex.oauth2ui.common.BasePresenter
import com.altadex.oauth2ui.common.ToolbarFragment
import com.altadex.oauth2ui.custom.HintTextInputLayout
import com.altadex.oauth2ui.misc.KeyboardUtil
import com.altadex.oauth2ui.style.SSOButton
import com.altadex.oauth2ui.style.SSOEditText
import com.countryslib.PhoneInputLayout

/**
 * Registration screen: email, phone, password and name, with the way on to sign in.
 */
internal class SignUpFragment : ToolbarFragment<AuthorizationFlow, SignUpView>(), SignUpView, View.OnClickListener {

    companion object {
        private const val CLOSABLE_KEY = "closeKey"

        /**
         * preventClose true hides the close icon, as on the account picker.
         */
        fun newInstance(preventClose: Boolean = false): SignUpFragment = SignUpFragment().apply {
            arguments = Bundle().apply { putBoolean(CLOSABLE_KEY, preventClose) }
        }
    }

    private val signUpPresenter = SignUpPresenter()

    override val provideContentResourceId: Int
        get() = R.layout.fragment_sign_up

    /**
     * True under the key gives EMPTY. False, a missing key or null arguments (a fragment not built
     * by newInstance) give CLOSE.
     */
    override val getNavigationIconType: NAVIGATION_ICONS_TYPE
        get() = if (arguments?.getBoolean(CLOSABLE_KEY) == true) NAVIGATION_ICONS_TYPE.EMPTY else NAVIGATION_ICONS_TYPE.CLOSE

    override fun getTitleText(): String = ResourceProvider.getValue("title_sign_up")

    override fun getPresenter(): BasePresenter<AuthorizationFlow, SignUpView>? = signUpPresenter

    override fun getTargetView(): View? = requireView().findViewById<SSOButton>(R.id.signUpBtn)

    override fun onInternalViewCreated(view: View, savedInstanceState: Bundle?) {
        // Five views share this listener, and each id needs a matching branch in onClick.
        for (id in arrayOf(R.id.signUpBtn, R.id.privacyPolicyTv, R.id.termsTv, R.id.signInTv, R.id.bannerView)) {
            requireView().findViewById<View>(id).setOnClickListener(this)
        }
    }

    override fun setupLang() {
        requireView().findViewById<HintTextInputLayout>(R.id.emailTl).hint = ResourceProvider.getValue("input_email")
        requireView().findViewById<HintTextInputLayout>(R.id.passwordTl).hint = ResourceProvider.getValue("input_password")
        requireView().findViewById<HintTextInputLayout>(R.id.nameTl).hint = ResourceProvider.getValue("input_username")
        requireView().findViewById<SSOButton>(R.id.signUpBtn).text = ResourceProvider.getValue("button_sign_up")
        requireView().findViewById<TextView>(R.id.privacyPolicyTv).text = ResourceProvider.getValue("button_about_sso_privacy_policy")
        requireView().findViewById<TextView>(R.id.termsTv).text = ResourceProvider.getValue("button_about_sso_terms")
        requireView().findViewById<TextView>(R.id.signInTv).text = ResourceProvider.getValue("button_sign_in")
        // The phone hint is marked mandatory by the presenter when the client verifies phones.
        signUpPresenter.detectMandatoryFields()
    }

    /**
     * Inputs are handed over on every start, and before the focus rules are attached, since the
     * phone rule reads the validator that provideInputs builds.
     */
    override fun onStart() {
        super.onStart()
        // The phone input is passed as its PhoneInputLayout, while email and password are passed
        // as edit texts.
        signUpPresenter.provideInputs(
            requireView().findViewById(R.id.emailEt),
            requireView().findViewById(R.id.phoneTl),
            requireView().findViewById(R.id.passwordEt))
        // setOnFocusChangeListener keeps one listener per view, so running onStart again replaces
        // these listeners rather than stacking them.
        requireView().findViewById<SSOEditText>(R.id.emailEt).setOnFocusChangeListener { v, hasFocus ->
            signUpPresenter.onEmailFocusChanged((v as EditText).text.toString(), hasFocus)
        }
        requireView().findViewById<SSOEditText>(R.id.phoneEt).setOnFocusChangeListener { v, hasFocus ->
            // Prefills the country code into an empty field and clears a field left with only the code.
            val et = v as EditText
            val codeString = v.context.getString(R.string._374)
            // Example: an empty field that gains focus becomes exactly the code, with the cursor
            // after it, so typing appends to it. A field that loses focus holding only the code is
            // cleared. The code followed by any digits is kept.
            if (hasFocus && et.text.isEmpty()) {
                et.setText(codeString)
                et.setSelection(codeString.length)
            } else if (!hasFocus && et.text.toString() == codeString) {
                et.setText("")
            }
            // The presenter sees the text after this adjustment, so a field left untouched reports
            // empty when it loses focus, not the bare code.
            signUpPresenter.onPhoneFocusChanged(et.text.toString(), hasFocus)
        }
        requireView().findViewById<SSOEditText>(R.id.passwordEt).setOnFocusChangeListener { v, hasFocus ->
            signUpPresenter.onPasswordFocusChanged((v as EditText).text.toString(), hasFocus)
        }
        // The name listener passes only the focus flag and no text.
        requireView().findViewById<SSOEditText>(R.id.nameEt).setOnFocusChangeListener { _, hasFocus ->
            signUpPresenter.onUserNameFocusChanged(hasFocus)
        }
    }

    override fun onClick(v: View) {
        // The keyboard is hidden on every tap, before the id is checked.
        KeyboardUtil.hideKeyboard(requireView())
        when (v.id) {
            // The phone text is read from phoneEt, not from the phoneTl layout that was handed to
            // provideInputs.
            R.id.signUpBtn -> signUpPresenter.startRegistrationAction(
                requireView().findViewById<SSOEditText>(R.id.emailEt).text.toString(),
                requireView().findViewById<SSOEditText>(R.id.phoneEt).text.toString(),
                requireView().findViewById<SSOEditText>(R.id.passwordEt).text.toString(),
                requireView().findViewById<SSOEditText>(R.id.nameEt).text.toString())
            R.id.privacyPolicyTv -> signUpPresenter.onPrivacyPolicyAction()
            R.id.termsTv -> signUpPresenter.onTermsAndConditionsAction()
            R.id.signInTv -> flowController.signInFromSignUp()
            R.id.bannerView -> signUpPresenter.onBannerAction()
        }
    }

    /**
     * Enabling the sign-up button follows the presenter's validity verdict.
     */
    override fun buttonIsReady(valid: Boolean) {
        requireView().findViewById<SSOButton>(R.id.signUpBtn).isEnabled = valid
    }

    // Messages are text keys, except the already resolved name and phone hints.
    override fun setEmailError(msg: String) {
        requireView().findViewById<HintTextInputLayout>(R.id.emailTl).setErrorHint(ResourceProvider.getValue(msg))
    }

    override fun setPhoneError(msg: String) {
        requireView().findViewById<PhoneInputLayout>(R.id.phoneTl).setErrorHint(ResourceProvider.getValue(msg))
    }

    /**
     * Has the same effect as showPassErrorHint, so both paths render password errors the same way.
     */
    override fun setPasswordError(msg: String) = showPassErrorHint(msg)

    override fun hideEmailError() {
        requireView().findViewById<HintTextInputLayout>(R.id.emailTl).clearErrorHint()
    }

    override fun hidePhoneError() {
        requireView().findViewById<PhoneInputLayout>(R.id.phoneTl).clearErrorHint()
    }

    override fun hidePasswordHint() {
        requireView().findViewById<HintTextInputLayout>(R.id.passwordTl).clearErrorHint()
    }

    override fun showPassErrorHint(value: String) {
        requireView().findViewById<HintTextInputLayout>(R.id.passwordTl).setErrorHint(ResourceProvider.getValue(value))
    }

    override fun showPassDefaultHint(value: String) {
        // The default, non-error password hint is also a text key, unlike the name hint.
        requireView().findViewById<HintTextInputLayout>(R.id.passwordTl).setDefaultHint(ResourceProvider.getValue(value))
    }

    override fun setUserNameHint(value: String) {
        requireView().findViewById<HintTextInputLayout>(R.id.nameTl).setDefaultHint(value)
    }

    override fun hideUserNameHint() {
        // The name hint is set with setDefaultHint but removed with clearErrorHint.
        requireView().findViewById<HintTextInputLayout>(R.id.nameTl).clearErrorHint()
    }

    override fun setPhoneHint(value: String) {
        // The phone hint goes to the hint property as given, not through setDefaultHint, so it is
        // not resolved as a key.
        requireView().findViewById<PhoneInputLayout>(R.id.phoneTl).hint = value
    }
}
