/*
 * Shows the emailed-code step of password reset. newInstance puts the email into the arguments,
 * and onCreate hands it to an EmailConfirmPresenter and keeps its own copy. Resend and code entry
 * are forwarded to that presenter, while BaseVerificationFragment reads the icon, title and text
 * getters.
 */
package com.altadex.oauth2ui.forgot

import am.altadex.resourcecore.ResourceProvider
import android.os.Bundle
import com.altadex.oauth2ui.R
import com.altadex.oauth2ui.common.BasePresenter
import com.altadex.oauth2ui.common.VerificationFlow
import com.altadex.oauth2ui.verify.BaseVerificationFragment
import com.altadex.oauth2ui.verify.VerificationView
import com.altadex.ssoauth2core.verification.VerificationInteractor

class EmailConfirmFragment : BaseVerificationFragment(), VerificationView {

    companion object {
        private const val EMAIL_KEY = "email_key"
        fun newInstance(email: String): EmailConfirmFragment {
            return EmailConfirmFragment().apply {
                val args = Bundle()
                args.putString(EMAIL_KEY, email)
                arguments = args
            }
        }
    }

    /**
     * Created with the fragment and returned by getPresenter, so the base class and this fragment
     * work with one instance.
     */
    private val emailPresenter = EmailConfirmPresenter()
    private var email: String = ""
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing or empty email is skipped, which leaves both this field and the presenter's
        // email as the empty string.
        arguments?.let {
            val email = it.getString(EMAIL_KEY)
            if (!email.isNullOrEmpty()) {
                emailPresenter.setupEmail(email)
                this.email = email
            }
        }
    }

    override fun getPresenter(): BasePresenter<VerificationFlow, VerificationView>? {
        return emailPresenter
    }

    override fun getMode() = VerificationInteractor.TypeMode.EMAIL

    override fun getIconResId(): Int {
        return R.drawable.ic_email
    }

    override fun getDescriptionText(): String? {
        return "message_confirm_code"
    }

    override fun getContentText(): String? {
        return email
    }

    override fun getTitleText(): String {
        return ResourceProvider.getValue("title_reset_password")
    }

    /**
     * Resends to the email copied in onCreate; the presenter decides whether a resend is still
     * allowed.
     */
    override fun resendAction() {
        emailPresenter.sendEmailVerification(email)
    }

    override fun startVerification(code: String) {
        emailPresenter.startVerification(code)
    }
}
