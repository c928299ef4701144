/*
 * Shows a password-confirmation screen inside the account settings flow and passes input and
 * clicks to a CheckPasswordPresenter that it owns. The phone given to newInstance travels in the
 * fragment arguments and reaches the presenter once the view is created. The password field is
 * registered with the presenter in onStart, and the presenter answers through buttonIsReady,
 * showError and hideError. A click on the next button hides the keyboard and sends the typed text
 * to checkPassword.
 */
package com.altadex.oauth2ui.account

import am.altadex.resourcecore.ResourceProvider
import am.upay.android.toolbar.NAVIGATION_ICONS_TYPE
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.widget.TextView
import com.altadex.oauth2ui.R
import com.altadex.oauth2ui.common.BasePresenter
import com.altadex.oauth2ui.common.ToolbarFragment
import com.altadex.oauth2ui.custom.HintTextInputLayout
import com.altadex.oauth2ui.misc.KeyboardUtil
import com.altadex.oauth2ui.style.SSOButton
import com.altadex.oauth2ui.style.SSOEditText

class CheckPasswordFragment : ToolbarFragment<AccountSettingsFlow, CheckPasswordView>(),
    CheckPasswordView, View.OnClickListener {


    companion object {

        /**
         * Bundle key that newInstance writes the phone under and onInternalViewCreated reads it
         * back from.
         */
        private const val PHONE_KEY = "phone_key"

        /**
         * Passes the phone through the arguments Bundle, which Android keeps when it recreates the
         * fragment, rather than through a constructor.
         */
        fun newInstance(phone: String): CheckPasswordFragment {
            val fragment = CheckPasswordFragment()

            fragment.arguments = Bundle().apply {
                putString(PHONE_KEY, phone)
            }
            return fragment
        }
    }


    private val checkPresenter = CheckPasswordPresenter()

    override fun getPresenter(): BasePresenter<AccountSettingsFlow, CheckPasswordView>? =
        checkPresenter

    override val provideContentResourceId: Int get() = R.layout.fragment_check_password

    override fun getTitleText(): String =
        ResourceProvider.getValue("title_enter_password")

    override fun onInternalViewCreated(view: View, savedInstanceState: Bundle?) {
        // If the arguments or the phone entry are absent, initialize is skipped and the presenter
        // gets no phone.
        arguments?.getString(PHONE_KEY)?.let {
            checkPresenter.initialize(it)
        }

        requireView().findViewById<SSOButton>(R.id.nextBtn).setOnClickListener(this)

        // Posting to a Handler on the current thread delays showing the keyboard until the current
        // main-thread message, including this view setup, has finished.
        Handler().post {
            KeyboardUtil.showKeyboard( requireView().findViewById<SSOEditText>(R.id.checkPasswordEt))
        }
    }


    override fun setupLang() {
        requireView().findViewById<TextView>(R.id.descriptionTv).text =
            ResourceProvider.getValue("password_confirm_description")

        requireView().findViewById<HintTextInputLayout>(R.id.passwordTl).hint =
        ResourceProvider.getValue("input_password")

        requireView().findViewById<SSOButton>(R.id.nextBtn).text =
            ResourceProvider.getValue("button_next")
    }

    override val getNavigationIconType: NAVIGATION_ICONS_TYPE get() =
        NAVIGATION_ICONS_TYPE.BACK


    override fun onStart() {
        super.onStart()

        val checkPw = requireView().findViewById<SSOEditText>(R.id.checkPasswordEt)


        // onStart runs each time the fragment becomes visible again, so the field is handed to the
        // presenter on every start, not just once.
        checkPresenter.provideInputs(
            checkPw
        )
    }


    override fun buttonIsReady(valid: Boolean) {
        requireView().findViewById<SSOButton>(R.id.nextBtn).isEnabled = valid
    }

    override fun onClick(v: View) {
        KeyboardUtil.hideKeyboard( requireView().findViewById<SSOEditText>(R.id.checkPasswordEt))
        when (v.id) {
            R.id.nextBtn -> {
                val checkPw = requireView().findViewById<SSOEditText>(R.id.checkPasswordEt)?.text

                checkPresenter.checkPassword(checkPw.toString())
            }
        }
    }

    /**
     * msg is treated as a ResourceProvider key and looked up before it is shown as the error hint.
     */
    override fun showError(msg: String?) {
        requireView().findViewById<HintTextInputLayout>(R.id.passwordTl).setErrorHint(
            ResourceProvider.getValue(msg ?: ""))
    }

    override fun hideError() {
        requireView().findViewById<HintTextInputLayout>(R.id.passwordTl).clearErrorHint()
    }

}
