/*
 * Hosts a phone-number entry screen in a toolbar fragment and hands the input work to a
 * SetPhonePresenter. The toolbar icon comes from a CloseMode that newInstance stores in the
 * arguments. The presenter receives the PhoneInputLayout on every onStart and the typed number
 * when submit is pressed. The SetPhoneView overrides enable the submit button and show or clear
 * the error hint, with all visible text looked up in ResourceProvider by key.
 */
package com.altadex.oauth2ui.setphone

import am.altadex.resourcecore.ResourceProvider
import am.upay.android.toolbar.NAVIGATION_ICONS_TYPE
import android.os.Bundle
import android.os.Handler
import android.os.Parcelable
import android.view.View
import android.widget.TextView
import com.countryslib.PhoneInputLayout
import com.altadex.oauth2ui.R
import com.altadex.oauth2ui.common.BasePresenter
import com.altadex.oauth2ui.common.ToolbarFragment
import com.altadex.oauth2ui.common.VerificationFlow
import com.altadex.oauth2ui.misc.KeyboardUtil
import com.altadex.oauth2ui.style.SSOButton
import com.altadex.oauth2ui.style.SSOEditText

class SetPhoneFragment : ToolbarFragment<VerificationFlow, SetPhoneView>(), SetPhoneView {

    private val setPhonePresenter = SetPhonePresenter()

    companion object {
        private const val CLOSE_MODE_KEY = "close_mode"

        fun newInstance(closeMode: CloseMode): SetPhoneFragment {
            val fragment = SetPhoneFragment()
            val args = Bundle()
            args.putParcelable(CLOSE_MODE_KEY, closeMode)
            fragment.arguments = args
            return fragment
        }
    }

    override val getNavigationIconType: NAVIGATION_ICONS_TYPE get() {
        // Missing arguments, a missing key, or a stored value that is not a CloseMode all fall
        // back to the close icon.
        val arguments = arguments ?: return NAVIGATION_ICONS_TYPE.CLOSE
        val closeMode = arguments.getParcelable<Parcelable>(CLOSE_MODE_KEY) as? CloseMode ?: return NAVIGATION_ICONS_TYPE.CLOSE

        return when (closeMode) {
            CloseMode.BACK -> NAVIGATION_ICONS_TYPE.BACK
            CloseMode.CLOSE -> NAVIGATION_ICONS_TYPE.CLOSE
        }
    }

    override val provideContentResourceId: Int get() = R.layout.fragment_set_phone
    override fun getPresenter(): BasePresenter<VerificationFlow, SetPhoneView>? = setPhonePresenter
    override fun getTitleText(): String = ResourceProvider.getValue("title_set_mobile")

    override fun onInternalViewCreated(view: View, savedInstanceState: Bundle?) {
        requireView().findViewById<SSOButton>(R.id.submitBtn).setOnClickListener {
            // Sends the raw field text, including any text the focus listener inserted.
            setPhonePresenter.setPhone(requireView().findViewById<SSOEditText>(R.id.mobileNumberEt).text.toString())
        }
        // Prefills the country code on focus and clears it again if nothing else was typed
        requireView().findViewById<SSOEditText>(R.id.mobileNumberEt).onFocusChangeListener = View.OnFocusChangeListener { _, hasFocus ->
            val codeString = resources.getString(R.string._374)
            // Gaining focus on an empty field inserts the R.string._374 text and places the cursor
            // after it; a field with any content is left alone.
            if (hasFocus) {
                if (requireView().findViewById<SSOEditText>(R.id.mobileNumberEt).text.toString() == "") {
                    requireView().findViewById<SSOEditText>(R.id.mobileNumberEt).setText(codeString)
                    requireView().findViewById<SSOEditText>(R.id.mobileNumberEt).setSelection(codeString.length)
                }
            } else {
                // Losing focus clears the field only when it holds exactly that string, for
                // example after focusing and leaving without typing; one extra character keeps it.
                if (requireView().findViewById<SSOEditText>(R.id.mobileNumberEt).text.toString() == codeString) {
                    requireView().findViewById<SSOEditText>(R.id.mobileNumberEt).setText("")
                }
            }
        }
        // Posting defers showing the keyboard until the current main-thread message finishes,
        // after this setup has run.
        Handler().post { KeyboardUtil.showKeyboard(requireView().findViewById<SSOEditText>(R.id.mobileNumberEt)) }
        // Typing no longer clears the error hint; clearError removes it and restores the default
        // hint.
        requireView().findViewById<PhoneInputLayout>(R.id.mobileNumberTl).setNeedToClearErrorOnChange(false)
    }

    override fun onStart() {
        super.onStart()
        val phoneInputLayout = requireView().findViewById<PhoneInputLayout>(R.id.mobileNumberTl)
        // Runs on each onStart, so the presenter is handed the current PhoneInputLayout again
        // whenever the fragment restarts.
        setPhonePresenter.provideInputs(phoneInputLayout)
    }

    override fun setupLang() {
        requireView().findViewById<TextView>(R.id.descriptionTv).text = ResourceProvider.getValue("set_mobile_description")
        requireView().findViewById<SSOButton>(R.id.submitBtn).text = ResourceProvider.getValue("button_submit_and_verify")
        requireView().findViewById<PhoneInputLayout>(R.id.mobileNumberTl).setDefaultHint(ResourceProvider.getValue("new_mobile_hint"))
        requireView().findViewById<SSOEditText>(R.id.mobileNumberEt).hint = ResourceProvider.getValue("input_mobile")
    }

    override fun buttonIsReady(valid: Boolean) {
        requireView().findViewById<SSOButton>(R.id.submitBtn).isEnabled = valid
    }

    override fun showError(msg: String?) {
        // msg is a ResourceProvider key, not display text; null is passed on as an empty key.
        requireView().findViewById<PhoneInputLayout>(R.id.mobileNumberTl).setErrorHint(ResourceProvider.getValue(msg.orEmpty()))
    }

    override fun clearError() {
        requireView().findViewById<PhoneInputLayout>(R.id.mobileNumberTl).clearErrorHint()
        // Puts back the same hint that setupLang assigns once the error hint is cleared.
        requireView().findViewById<PhoneInputLayout>(R.id.mobileNumberTl).setDefaultHint(ResourceProvider.getValue("new_mobile_hint"))
    }
}
