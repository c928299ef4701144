/*
 * Shows the user's name, email and phone with localized hints, and lets the user save a new name
 * or start phone and password changes. Taps and the save icon are passed to the presenter, which
 * reports results back through the view callbacks. All texts are looked up by key from
 * ResourceProvider.
 */
package com.altadex.oauth2ui.account

import am.altadex.resourcecore.ResourceProvider
import am.upay.android.toolbar.NAVIGATION_ICONS_TYPE

import android.os.Bundle
import android.text.InputFilter
import android.view.View

import androidx.core.content.res.ResourcesCompat

import com.altadex.oauth2ui.R
import com.altadex.oauth2ui.common.BasePresenter
import com.altadex.oauth2ui.common.ToolbarFragment
import com.altadex.oauth2ui.custom.EditTextWithTextDrawable
import com.altadex.oauth2ui.misc.KeyboardUtil
import com.altadex.oauth2ui.misc.formatMobile

import kotlinx.android.synthetic.main.fragment_account_settings.*

class AccountSettingsFragment : ToolbarFragment<AccountSettingsFlow, AccountSettingsView>(),
    View.OnClickListener, AccountSettingsView, EditTextWithTextDrawable.OnDrawableClickListener {
    override fun setupLang() {
        nameIL.hint = ResourceProvider.getValue("input_username")
        nameEt.setIconText(ResourceProvider.getValue("button_save"))
        // LengthFilter limits typed names to 15 characters.
        nameEt.filters = arrayOf(InputFilter.LengthFilter(15))
        // context!! throws if the fragment is not attached when setupLang runs.
        nameEt.setIconTypeface(ResourcesCompat.getFont(context!!, R.font.ucom_sans_bold))

        emailIL.hint = ResourceProvider.getValue("input_email")
        phoneIL.hint = ResourceProvider.getValue("input_mobile")
        passwordIL.hint = ResourceProvider.getValue("input_password")
    }

    override fun onInternalViewCreated(view: View, savedInstanceState: Bundle?) {
        // Touch handling is turned off for the email layout, and only the name, phone and password
        // fields get click listeners.
        emailIL.canHandleTouch = false
        nameEt.setOnClickListener(this)
        nameEt.setOnDrawableClickListener(this)
        phoneEt.setOnClickListener(this)
        passwordEt.setOnClickListener(this)
    }

    override fun getTitleText(): String = ResourceProvider.getValue("title_account_settings")

    override fun getPresenter(): BasePresenter<AccountSettingsFlow, AccountSettingsView> = accountSettingsPresenter

    override val getNavigationIconType: NAVIGATION_ICONS_TYPE = NAVIGATION_ICONS_TYPE.CLOSE

    // Created once per fragment instance and handed to the base class through getPresenter.
    private val accountSettingsPresenter: AccountSettingsPresenter = AccountSettingsPresenter()

    override val provideContentResourceId: Int = R.layout.fragment_account_settings

    override fun setUserName(name: String) {
        nameEt.setText(name)
    }

    override fun setEmail(email: String) {
        emailEt.setText(email)
    }

    override fun setPhone(phone: String) {
        phoneEt.setText(phone.formatMobile())
    }

    override fun onSuccessUpdateUserName() {
        // After a successful save, the save icon is hidden and any earlier error is cleared.
        nameEt.hideTextIcon()
        nameIL.isErrorEnabled = false
    }

    override fun onFailureUpdateUserName(message: String?) {
        // The message is used as a resource key, and null becomes an empty key.
        nameIL.error = ResourceProvider.getValue(message?:"")
    }

    override fun onDrawableClick() {
        // The keyboard is hidden before the untrimmed field text is sent to the presenter.
        KeyboardUtil.hideKeyboard(nameEt)
        accountSettingsPresenter.saveUserName(nameEt.text.toString())
    }

    override fun onClick(v: View) {
        // Only phone and password taps are routed; other views, including nameEt, fall through.
        when (v) {
            phoneEt -> accountSettingsPresenter.changePhoneAction()
            passwordEt -> accountSettingsPresenter.changePasswordAction()
        }
    }


    companion object {
        fun newInstance(): AccountSettingsFragment {
            return AccountSettingsFragment()
        }
    }

}
