/*
 * Shows the SMS step of a verification screen by supplying the base fragment with its mode, icon,
 * fixed title and description strings, and a presenter. The phone number and profile type given to
 * newInstance are read back in onCreate and passed to one presenter instance. That presenter also
 * receives the resend, change-number and code-entry actions. The phone shown as content text lives
 * in a field that setDescription can replace.
 */
package com.altadex.oauth2ui.verify

import am.upay.android.toolbar.NAVIGATION_ICONS_TYPE
import android.os.Bundle
import com.altadex.oauth2ui.R
import com.altadex.oauth2ui.common.BasePresenter
import com.altadex.oauth2ui.common.VerificationFlow
import com.altadex.oauth2ui.misc.formatMobile
import com.altadex.oauth2ui.style.SSOButton
import com.altadex.ssoauth2core.profile.ProfileManager.ProfileType
import com.altadex.ssoauth2core.verification.VerificationInteractor.TypeMode

class SmsVerificationFragment : BaseVerificationFragment() {
    companion object {
        private const val PHONE_KEY = "phone_key"
        private const val CHANGE_TYPE = "change_type"

        /**
         * Puts the phone and profile type into the arguments under the keys onCreate reads. A
         * fragment built without this keeps an empty phone and leaves the presenter's fields
         * unchanged.
         */
        fun newInstance(phone: String, profileType: ProfileType): SmsVerificationFragment {
            val smsVerificationFragment =
                SmsVerificationFragment()

            val args = Bundle()
            args.putString(
                PHONE_KEY,
                phone
            )
            args.putParcelable(
                CHANGE_TYPE,
                profileType
            )
            smsVerificationFragment.arguments = args
            return smsVerificationFragment
        }
    }

    /**
     * Created along with the fragment and returned by getPresenter, so every action below goes to
     * this same presenter.
     */
    private val smsPresenter = SmsVerificationPresenter()
    private var phone: String = ""

    override val getNavigationIconType: NAVIGATION_ICONS_TYPE get() {
        return NAVIGATION_ICONS_TYPE.CLOSE
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // An empty phone string is skipped, which leaves both the presenter and this field at
        // their earlier values. A missing profile type leaves the presenter's type unchanged.
        arguments?.let {
            it.getString(
                PHONE_KEY
            )?.let { phone ->
                if (phone.isNotEmpty()) {
                    smsPresenter.phone = phone
                    this.phone = phone
                }
            }
            it.getParcelable<ProfileType>(
                CHANGE_TYPE
            )?.let { type ->
                smsPresenter.profileType = type
            }
        }
    }

    override fun getPresenter(): BasePresenter<VerificationFlow, VerificationView>? {
        return smsPresenter
    }

    override fun getMode(): TypeMode {
        return TypeMode.SMS
    }

    override fun getIconResId(): Int {
        return R.drawable.ic_sms
    }

    override fun getBigTitleText(): String? {
        return "sign_up_verification_sms_big_title"
    }

    override fun getDescriptionText(): String? {
        return "message_confirm_code"
    }

    override fun getClickableText(): String? {
        return "sign_up_verification_sms_change_number"
    }

    override fun getContentText(): String? {
        return phone.formatMobile()
    }

    /**
     * Stores the content as the phone before calling the no-argument overload, so getContentText
     * returns the new number from then on.
     */
    override fun setDescription(content: String) {
        this.phone = content
        setDescription()
    }

    override fun resendAction() {
        smsPresenter.resendSms()
        // view!! throws if resendAction runs while the fragment has no view.
        val resendButton =
            view!!.findViewById<SSOButton>(
                R.id.resendBtn
            )
        resendButton.isEnabled = false
    }

    override fun clickableTextAction() {
        smsPresenter.startChangePhone()
    }

    override fun startVerification(code: String) {
        smsPresenter.startVerification(
            code
        )
    }

    override fun onSendVerificationSuccess() {
    }
}
