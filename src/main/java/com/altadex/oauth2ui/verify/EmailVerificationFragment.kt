/*
 * Supplies the email variant of the verification screen. It reads the email and optional phone
 * from its arguments, passes them to a presenter it owns, and fills the base screen's icon, title,
 * description and content text. Resend and entered codes are forwarded straight to that presenter.
 */
package com.altadex.oauth2ui.verify

import am.upay.android.toolbar.NAVIGATION_ICONS_TYPE
import android.os.Bundle
import com.altadex.oauth2ui.R
import com.altadex.oauth2ui.common.BasePresenter
import com.altadex.oauth2ui.common.VerificationFlow
import com.altadex.ssoauth2core.verification.VerificationInteractor

class EmailVerificationFragment : BaseVerificationFragment() {

    private val emailPresenter = EmailVerificationPresenter()
    /**
     * Holds the same email given to the presenter, so the shown content matches the address being
     * verified.
     */
    private var email = ""

    companion object {
        private const val EMAIL_KEY = "email_key"
        private const val PHONE_KEY = "phone_key"

        /**
         * Arguments are the only route for email and phone into the fragment; a null phone is
         * stored as null and then skipped in onCreate.
         */
        fun newInstance(email: String, phone: String?): EmailVerificationFragment {
            return EmailVerificationFragment().apply {
                arguments = Bundle().apply {
                    putString(EMAIL_KEY, email)
                    putString(PHONE_KEY, phone)
                }
            }
        }
    }

    override val getNavigationIconType: NAVIGATION_ICONS_TYPE
        get() = NAVIGATION_ICONS_TYPE.BACK

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing or empty email leaves both the presenter's email and this field as "", so the
        // content text is blank.
        arguments?.getString(EMAIL_KEY)?.let {
            if (it.isNotEmpty()) {
                emailPresenter.setupEmail(it)
                email = it
            }
        }
        // The phone is only passed on, to be handed to the flow controller after a successful
        // confirmation.
        arguments?.getString(PHONE_KEY)?.let {
            if (it.isNotEmpty()) {
                emailPresenter.setupPhone(it)
            }
        }
    }

    override fun getPresenter(): BasePresenter<VerificationFlow, VerificationView>? {
        return emailPresenter
    }

    override fun getMode() = VerificationInteractor.TypeMode.EMAIL

    override fun getIconResId() = R.drawable.ic_email

    override fun getBigTitleText() = "sign_up_verification_email_big_title"

    override fun getDescriptionText() = "message_confirm_email"

    override fun getContentText() = email

    override fun resendAction() {
        emailPresenter.resendEmail()
    }

    override fun startVerification(code: String) {
        emailPresenter.startVerification(code)
    }

}
