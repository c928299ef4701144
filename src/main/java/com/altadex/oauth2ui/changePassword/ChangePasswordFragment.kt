/*
 * A password-change screen with three inputs (current, new and retyped) and a save button. It
 * forwards focus changes and save taps to a ChangePasswordPresenter, which answers through the
 * ChangePasswordView callbacks. Those callbacks set error hints, show a default hint or toggle the
 * save button. Every lookup goes through requireView(), so these methods work only while the
 * fragment's view exists. Message strings from the presenter are treated as keys and resolved
 * through ResourceProvider before display.
 */
package com.altadex.oauth2ui.changePassword

import am.altadex.resourcecore.ResourceProvider
import am.upay.android.toolbar.NAVIGATION_ICONS_TYPE
import android.os.Bundle
import android.view.View
import com.altadex.oauth2ui.R
import com.altadex.oauth2ui.account.AccountSettingsFlow
import com.altadex.oauth2ui.common.BasePresenter
import com.altadex.oauth2ui.common.ToolbarFragment
import com.altadex.oauth2ui.custom.HintTextInputLayout
import com.altadex.oauth2ui.misc.TextChangeListener
import com.altadex.oauth2ui.style.SSOButton
import com.altadex.oauth2ui.style.SSOEditText

class ChangePasswordFragment : ToolbarFragment<AccountSettingsFlow, ChangePasswordView>(), ChangePasswordView {

    /**
     * One presenter per fragment; getPresenter returns this same instance, so the base class and
     * the calls below share its state.
     */
    private val changePasswordPresenter = ChangePasswordPresenter()

    override val provideContentResourceId: Int
        get() = R.layout.fragment_account_change_password

    override val getNavigationIconType: NAVIGATION_ICONS_TYPE
        get() = NAVIGATION_ICONS_TYPE.BACK

    override fun getPresenter(): BasePresenter<AccountSettingsFlow, ChangePasswordView> = changePasswordPresenter

    override fun getTitleText(): String = ResourceProvider.getValue("title_change_password")

    override fun onInternalViewCreated(view: View, savedInstanceState: Bundle?) {
        requireView().findViewById<SSOButton>(R.id.saveBtn).setOnClickListener { changePassword() }

        // Typing in the current-password field clears its error at once, unlike the two
        // new-password layouts configured further down.
        requireView().findViewById<SSOEditText>(R.id.passwordEt).addTextChangedListener(object :
            TextChangeListener {
            override fun onTextChanged(s: String) {
                requireView().findViewById<HintTextInputLayout>(R.id.passwordTl).clearErrorHint()
            }
        })

        requireView().findViewById<SSOEditText>(R.id.newPasswordEt).apply {
            // Each focus gain or loss sends the new password's text to the presenter, which
            // chooses the hint to show through the view callbacks.
            onFocusChangeListener = View.OnFocusChangeListener { _, hasFocus ->
                changePasswordPresenter.onNewPassFocusChange(
                    hasFocus,
                    requireView().findViewById<SSOEditText>(R.id.newPasswordEt).text.toString()
                )
            }
        }

        requireView().findViewById<SSOEditText>(R.id.reTypePasswordEt).apply {
            // Both the retyped and the new text are passed, so the presenter can compare them when
            // focus changes.
            onFocusChangeListener = View.OnFocusChangeListener { _, hasFocus ->
                changePasswordPresenter.onRetypePassFocusChange(
                    hasFocus,
                    requireView().findViewById<SSOEditText>(R.id.reTypePasswordEt).text.toString(),
                    requireView().findViewById<SSOEditText>(R.id.newPasswordEt).text.toString()
                )
            }
        }

        // Passing false here means errors on these two layouts are cleared only by
        // hidePasswordHint, hideRetypeHint or a save tap.
        requireView().findViewById<HintTextInputLayout>(R.id.newPasswordTl)
            .setNeedToClearErrorOnChange(false)
        requireView().findViewById<HintTextInputLayout>(R.id.reTypePasswordTl)
            .setNeedToClearErrorOnChange(false)
    }

    override fun setupLang() {
        requireView().findViewById<HintTextInputLayout>(R.id.passwordTl).apply {
            // The localized label gets a trailing "*" to mark the field as required; the same
            // pattern applies to all three inputs.
            hint = ResourceProvider.getValue("input_old_password") + "*"
        }

        requireView().findViewById<HintTextInputLayout>(R.id.newPasswordTl).apply {
            hint = ResourceProvider.getValue("input_new_password") + "*"
        }

        requireView().findViewById<HintTextInputLayout>(R.id.reTypePasswordTl).apply {
            hint = ResourceProvider.getValue("input_reenter_new_password") + "*"
        }

        requireView().findViewById<SSOButton>(R.id.saveBtn).apply {
            text = ResourceProvider.getValue("button_save")
        }
    }

    override fun onStart() {
        super.onStart()
        // onStart runs each time the fragment becomes started, so the presenter receives the three
        // input views again after every restart.
        changePasswordPresenter.provideInputs(
            requireView().findViewById(R.id.passwordEt),
            requireView().findViewById(R.id.newPasswordEt),
            requireView().findViewById(R.id.reTypePasswordEt)
        )
    }

    /**
     * The presenter decides whether the save button is enabled, by passing its validity result
     * here.
     */
    override fun buttonIsReady(valid: Boolean) {
        requireView().findViewById<SSOButton>(R.id.saveBtn).apply {
            isEnabled = valid
        }
    }

    private fun changePassword() {
        // All three errors are cleared before submitting, so errors from an earlier attempt don't
        // stay next to the new result.
        requireView().findViewById<HintTextInputLayout>(R.id.passwordTl).clearErrorHint()
        requireView().findViewById<HintTextInputLayout>(R.id.newPasswordTl).clearErrorHint()
        requireView().findViewById<HintTextInputLayout>(R.id.reTypePasswordTl).clearErrorHint()

        changePasswordPresenter
            .changePassword(
                requireView().findViewById<SSOEditText>(R.id.passwordEt).text.toString(),
                requireView().findViewById<SSOEditText>(R.id.newPasswordEt).text.toString(),
                requireView().findViewById<SSOEditText>(R.id.reTypePasswordEt).text.toString()
            )
    }

    /**
     * msg is a resource key, not display text; ResourceProvider turns it into the shown string.
     */
    override fun setOldPasswordError(msg: String) {
        requireView().findViewById<HintTextInputLayout>(R.id.passwordTl)
            .setErrorHint(ResourceProvider.getValue(msg))
    }

    override fun setNewPasswordError(msg: String) {
        requireView().findViewById<HintTextInputLayout>(R.id.newPasswordTl)
            .setErrorHint(ResourceProvider.getValue(msg))
    }

    override fun setRetypePasswordError(msg: String) {
        requireView().findViewById<HintTextInputLayout>(R.id.reTypePasswordTl)
            .setErrorHint(ResourceProvider.getValue(msg))
    }

    override fun showNewPassDefaultHint(msg: String) {
        requireView().findViewById<HintTextInputLayout>(R.id.newPasswordTl)
            .setDefaultHint(ResourceProvider.getValue(msg))
    }

    /**
     * Despite the name, this clears only the new-password layout and leaves the current-password
     * field's error in place.
     */
    override fun hidePasswordHint() {
        requireView().findViewById<HintTextInputLayout>(R.id.newPasswordTl).clearErrorHint()
    }

    override fun hideRetypeHint() {
        requireView().findViewById<HintTextInputLayout>(R.id.reTypePasswordTl).clearErrorHint()
    }
}
