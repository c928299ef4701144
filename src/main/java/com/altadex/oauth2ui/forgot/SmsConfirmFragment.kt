/*
 * Shows the SMS code screen for password reset, built on BaseVerificationFragment and driven by an
 * SmsConfirmPresenter. The phone number travels in the fragment arguments and is read in onCreate
 * into both the presenter and a local field. That field is then used for display and for
 * resending, and entered codes go straight to the presenter.
 */
package com.altadex.oauth2ui.forgot

import am.altadex.resourcecore.ResourceProvider
import android.os.Bundle
import com.altadex.oauth2ui.R
import com.altadex.oauth2ui.common.BasePresenter
import com.altadex.oauth2ui.common.VerificationFlow
import com.altadex.oauth2ui.misc.formatMobile
import com.altadex.oauth2ui.verify.BaseVerificationFragment
import com.altadex.oauth2ui.verify.VerificationView
import com.altadex.ssoauth2core.verification.VerificationInteractor.TypeMode

class SmsConfirmFragment : BaseVerificationFragment(), VerificationView {

    private var smsPresenter = SmsConfirmPresenter()
    private var phone: String = ""

    companion object {
        private const val PHONE_KEY = "phone_key"

        /**
         * Puts the phone in the arguments Bundle rather than a constructor parameter so Android
         * can restore it when it recreates the fragment.
         */
        fun newInstance(phone: String): SmsConfirmFragment {
            val fragment = SmsConfirmFragment()
            val args = Bundle()
            args.putString(PHONE_KEY, phone)
            fragment.arguments = args
            return fragment
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.getString(PHONE_KEY)?.let {
            // A missing or empty phone is skipped, which leaves phone as "" and the presenter
            // without a number.
            if (it.isNotEmpty()) {
                smsPresenter.setupPhone(it)
                this.phone = it
            }
        }
    }

    override fun getPresenter(): BasePresenter<VerificationFlow, VerificationView>? {
        return smsPresenter
    }

    override fun getTitleText(): String = ResourceProvider.getValue("title_reset_password")

    override fun getMode(): TypeMode {
        return TypeMode.SMS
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

    override fun resendAction() {
        smsPresenter.sendPhoneVerification(phone)
    }

    override fun startVerification(code: String) {
        smsPresenter.startVerification(code)
    }
}
