/*
 * Runs the SMS code screen for a phone change. It passes the phone from its arguments to its own
 * ChangePhoneVerificationPresenter, then forwards entered codes and resend taps to it. The base
 * fragment builds the screen from the overridden getters, and the presenter reports back through
 * VerificationView.
 */
package com.altadex.oauth2ui.changePhone

import am.upay.android.toolbar.NAVIGATION_ICONS_TYPE
import android.os.Bundle
import com.altadex.oauth2ui.R
import com.altadex.oauth2ui.common.BasePresenter
import com.altadex.oauth2ui.common.VerificationFlow
import com.altadex.oauth2ui.misc.formatMobile
import com.altadex.oauth2ui.style.SSOButton
import com.altadex.oauth2ui.verify.BaseVerificationFragment
import com.altadex.oauth2ui.verify.VerificationView
import com.altadex.ssoauth2core.verification.VerificationInteractor.TypeMode

class ChangePhoneVerificationFragment : BaseVerificationFragment() {

    companion object {

        private const val PHONE_KEY: String = "phone_key"

        /**
         * Puts the phone in the arguments bundle, which Android restores when it recreates the
         * fragment, so onCreate can read the phone again.
         */
        fun newInstance(phone: String): ChangePhoneVerificationFragment {
            val fragment = ChangePhoneVerificationFragment()
            val bundle = Bundle()
            bundle.putString(PHONE_KEY, phone)
            fragment.arguments = bundle
            return fragment
        }

    }

    /**
     * Created together with the fragment, so each fragment instance drives its own presenter.
     */
    private val changePhoneVerificationPresenter = ChangePhoneVerificationPresenter()

    private var phone = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            val phone = it.getString(PHONE_KEY)
            // A missing or empty phone is skipped, so both copies stay empty. The presenter then
            // records no vid for it, and startVerification answers with invalid_code_error.
            if (phone != null && phone.isNotEmpty()) {
                changePhoneVerificationPresenter.setPhone(phone)
                this.phone = phone
            }
        }
    }

    override fun getPresenter(): BasePresenter<VerificationFlow, VerificationView> {
        return changePhoneVerificationPresenter
    }

    override fun getIconResId(): Int {
        return R.drawable.ic_sms
    }

    override fun getDescriptionText(): String? {
        return "message_confirm_code"
    }

    override fun getContentText(): String? {
        return phone.formatMobile()
    }

    override fun getMode(): TypeMode {
        return TypeMode.SMS
    }

    /**
     * Changes only the fragment's copy of the phone, which getContentText shows, and redraws
     * through the base setDescription(). The presenter keeps the phone it got in onCreate.
     */
    override fun setDescription(content: String) {
        phone = content
        setDescription()
    }

    override fun resendAction() {
        changePhoneVerificationPresenter.resendSms()
        // The button is turned off as soon as the request is made and is not turned back on here;
        // later view callbacks from the presenter take over.
        val resendBtn = view!!.findViewById<SSOButton>(R.id.resendBtn)
        resendBtn.isEnabled = false
    }

    override fun clickableTextAction() {
        // not implemented
    }

    override val getNavigationIconType: NAVIGATION_ICONS_TYPE get() {
        return NAVIGATION_ICONS_TYPE.CLOSE
    }

    override fun startVerification(code: String) {
        changePhoneVerificationPresenter.startVerification(code)
    }

    override fun onSendVerificationSuccess() {
        // no action needed
    }

}
