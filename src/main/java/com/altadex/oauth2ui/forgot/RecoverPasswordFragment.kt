/*
 * A screen where the user types and confirms a new password during password recovery. newInstance
 * stores a login and a recovery token in the fragment arguments, and onCreate hands them to
 * RecoverPasswordPresenter before any view exists. Once the layout is inflated, button clicks and
 * focus changes on the two password fields are forwarded to the presenter with the current text.
 * The RecoverView callbacks below set error hints, default hints and the continue button's enabled
 * state. Every view lookup uses requireView(), so these paths work only while the fragment's view
 * exists.
 */
package com.altadex.oauth2ui.forgot

import am.altadex.resourcecore.ResourceProvider
import am.upay.android.toolbar.NAVIGATION_ICONS_TYPE
import android.os.Bundle
import android.view.View
import com.altadex.oauth2ui.R
import com.altadex.oauth2ui.aauthorization.AuthorizationFlow
import com.altadex.oauth2ui.common.BasePresenter
import com.altadex.oauth2ui.common.ToolbarFragment
import com.altadex.oauth2ui.custom.HintTextInputLayout
import com.altadex.oauth2ui.misc.KeyboardUtil
import com.altadex.oauth2ui.style.SSOButton
import com.altadex.oauth2ui.style.SSOEditText

internal class RecoverPasswordFragment :
    ToolbarFragment<AuthorizationFlow, RecoverView>(),
    RecoverView, View.OnClickListener {


    override fun getTitleText() = ResourceProvider.getValue("title_set_new_password")

    /**
     * Created with the fragment itself, so it already exists when onCreate calls initialize and
     * when getPresenter is first asked for it.
     */
    private val recoverPresenter = RecoverPasswordPresenter()


    override fun getPresenter(): BasePresenter<AuthorizationFlow, RecoverView> = recoverPresenter

    override val provideContentResourceId: Int get() = R.layout.fragment_recover

    override fun getTargetView(): View? = requireView().findViewById(R.id.continueBtn)



    override val getNavigationIconType: NAVIGATION_ICONS_TYPE get() = NAVIGATION_ICONS_TYPE.BACK


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        arguments?.let {
            val login: String? = it.getString(LOGIN_KEY)
            val token: String? = it.getString(FORGOT_TOKEN_KEY)
            // If either argument is missing, initialize is skipped without any error and the
            // presenter never receives a login or token.
            if (login != null && token != null) {
                recoverPresenter.initialize(login, token)
            }
        }


    }


    /**
     * Listeners are attached only here, after the layout is inflated, because requireView() throws
     * until then.
     */
    override fun onInternalViewCreated(view: View, savedInstanceState: Bundle?) {
        requireView().findViewById<SSOButton>(R.id.continueBtn).setOnClickListener(this)
        requireView().findViewById<SSOButton>(R.id.cancelBtn).setOnClickListener(this)

        (requireView().findViewById<SSOEditText>(R.id.newPassEt)).onFocusChangeListener =
            object : View.OnFocusChangeListener {
                // Sends the focus state and the new password text on every focus gain and loss,
                // not only on leaving the field.
                override fun onFocusChange(view: View?, hasFocus: Boolean) {
                    recoverPresenter.onNewPassFocusChange(
                        hasFocus, requireView().findViewById<SSOEditText>(R.id.newPassEt)!!.text.toString()
                    )
                }
            }

        (requireView().findViewById<SSOEditText>(R.id.confirmPassEt)).onFocusChangeListener =
            object : View.OnFocusChangeListener {
                // Sends both fields' text, new password first, so the confirm field's check always
                // sees the latest value of the new password.
                override fun onFocusChange(view: View?, hasFocus: Boolean) {
                    recoverPresenter.onConfirmPassFocusChange(
                        hasFocus,
                        requireView().findViewById<SSOEditText>(R.id.newPassEt)!!.text.toString(),
                        requireView().findViewById<SSOEditText>(R.id.confirmPassEt)!!.text.toString()
                    )
                }
            }

        (requireView().findViewById<HintTextInputLayout>(R.id.newPassTl)).setNeedToClearErrorOnChange(false)
        (requireView().findViewById<HintTextInputLayout>(R.id.confirmPassTl)).setNeedToClearErrorOnChange(false)
    }

    override fun onStart() {
        super.onStart()
        // Runs on every start, not just once, so the presenter is given the current EditText
        // instances again after the view is recreated.
        recoverPresenter.provideInputs(
            (requireView().findViewById<SSOEditText>(R.id.newPassEt)),
            (requireView().findViewById<SSOEditText>(R.id.confirmPassEt))
        )
    }

    override fun setupLang() {
        (requireView().findViewById<HintTextInputLayout>(R.id.newPassTl)).setHint(ResourceProvider.getValue("input_new_password"))
        requireView().findViewById<HintTextInputLayout>(R.id.confirmPassTl)
            .setHint(ResourceProvider.getValue("input_reenter_new_password"))
        (requireView().findViewById<SSOButton>(R.id.continueBtn)).setText(ResourceProvider.getValue("button_continue"))
    }

    override fun onClick(v: View) {
        // The keyboard is hidden on every click before dispatch, and an id other than the two
        // buttons does nothing after that.
        KeyboardUtil.hideKeyboard(
            requireView().findViewById<SSOEditText>(R.id.newPassEt),
            requireView().findViewById<SSOEditText>(R.id.confirmPassEt)
        )
        when (v.id) {
            R.id.continueBtn -> recoverPassword()
            R.id.cancelBtn -> recoverPresenter.cancel()

        }
    }


    /**
     * Both layouts are cleared of errors before the text is read, so a failed earlier attempt
     * leaves no error behind when the presenter checks the new input.
     */
    private fun recoverPassword() {
        (requireView().findViewById<HintTextInputLayout>(R.id.newPassTl)).error = null
        (requireView().findViewById<HintTextInputLayout>(R.id.confirmPassTl)).error = null

        val newPass = (requireView().findViewById<SSOEditText>(R.id.newPassEt)).text.toString()
        val confirmPass =
            (requireView().findViewById<SSOEditText>(R.id.confirmPassEt)).text.toString()
        recoverPresenter.startRecoverPassword(newPass, confirmPass)
    }


    /**
     * A null message is replaced with an empty key before the ResourceProvider lookup, so this
     * method never passes null to getValue.
     */
    override fun onNewPassError(msg: String?) {
        (requireView().findViewById<HintTextInputLayout>(R.id.newPassTl)).setErrorHint(
            ResourceProvider.getValue(msg ?: ""))
    }

    override fun onConfirmPassError(msg: String?) {
        (requireView().findViewById<HintTextInputLayout>(R.id.confirmPassTl)).setErrorHint(
            ResourceProvider.getValue(msg ?: ""))

    }

    /**
     * The continue button's enabled state follows the flag directly, so a click is possible only
     * after valid was last reported as true.
     */
    override fun buttonIsReady(valid: Boolean) {
        (requireView().findViewById<SSOButton>(R.id.continueBtn)).isEnabled = valid
    }

    override fun showPasswordHint(msg: String?) {
        (requireView().findViewById<HintTextInputLayout>(R.id.newPassTl)).setDefaultHint( ResourceProvider.getValue(msg ?: ""))

    }

    /**
     * Hiding the hint clears the same error hint slot that onNewPassError fills, so it also
     * removes any error shown there.
     */
    override fun hidePasswordHint() {
        (requireView().findViewById<HintTextInputLayout>(R.id.newPassTl)).clearErrorHint()
    }

    override fun showConfirmPassHint(msg: String?) {
        (requireView().findViewById<HintTextInputLayout>(R.id.confirmPassTl)).setDefaultHint( ResourceProvider.getValue(msg ?: ""))
    }

    override fun hideConfirmPassHint() {
        (requireView().findViewById<HintTextInputLayout>(R.id.confirmPassTl)).clearErrorHint()

    }

    companion object {
        private const val FORGOT_TOKEN_KEY = "forgot_token_key"
        private const val LOGIN_KEY = "login_key"

        /**
         * Creating the fragment without this factory leaves the arguments empty, so onCreate skips
         * presenter initialization.
         */
        fun newInstance(login: String, forgotToken: String) =
            RecoverPasswordFragment().apply {
                arguments = Bundle().apply {
                    putString(LOGIN_KEY, login)
                    putString(FORGOT_TOKEN_KEY, forgotToken)
                }
            }
    }
}
