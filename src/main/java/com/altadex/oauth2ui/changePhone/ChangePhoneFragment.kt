/*
 * Shows a stored mobile number with its verification status and lets the user switch to an edit
 * mode to enter a new one. newInstance packs phone, status and mode into the arguments;
 * onInternalViewCreated reads them back and hands them to ChangePhonePresenter, which then drives
 * the screen through the ChangePhoneView callbacks such as setMode, setPhone, setStatus, showError
 * and buttonIsReady. Clicks on the submit and change-mode buttons go straight to the presenter.
 * setPhone and setStatus write their values back into the arguments, so a recreated fragment
 * restarts from the latest phone and status.
 */
package com.altadex.oauth2ui.changePhone

import am.altadex.resourcecore.ResourceProvider
import am.upay.android.toolbar.NAVIGATION_ICONS_TYPE
import android.os.Bundle
import android.os.Parcelable
import android.text.SpannableString
import android.text.style.UnderlineSpan
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.countryslib.PhoneInputLayout
import com.altadex.oauth2ui.R
import com.altadex.oauth2ui.account.AccountSettingsFlow
import com.altadex.oauth2ui.common.BasePresenter
import com.altadex.oauth2ui.common.ToolbarFragment
import com.altadex.oauth2ui.misc.KeyboardUtil
import com.altadex.oauth2ui.misc.formatMobile
import com.altadex.oauth2ui.style.SSOButton
import com.altadex.oauth2ui.style.SSOEditText

class ChangePhoneFragment : ToolbarFragment<AccountSettingsFlow, ChangePhoneView>(),
  View.OnClickListener, ChangePhoneView {

  /**
   * Created with the fragment and returned by getPresenter, so the base class and this fragment
   * work with the same instance.
   */
  private val changePresenter: ChangePhonePresenter = ChangePhonePresenter()

  /**
   * Used to provide layout to this Fragment
   *
   * @returns layout
   */
  override val provideContentResourceId: Int get() = R.layout.fragment_change_phone

  override fun getPresenter(): BasePresenter<AccountSettingsFlow, ChangePhoneView>? =
    changePresenter

  override fun getTargetView(): View? = requireView().findViewById(R.id.submitBtn)

  override fun onInternalViewCreated(view: View, savedInstanceState: Bundle?) {
    arguments?.let {
      val phone = it.getString(PHONE_KEY)
      // A missing or foreign mode value falls back to INFO; the status below falls back to
      // UNVERIFIED in the same way.
      val mode: EditMode = when (val modeVal = it.getParcelable<Parcelable>(MODE_KEY)) {
        is EditMode -> modeVal
        else -> EditMode.INFO
      }
      val status = when(val statusVal = it.getParcelable<Parcelable>(STATUS_KEY)) {
        is VStatus -> statusVal
        else -> VStatus.UNVERIFIED
      }

      // The presenter is initialized only when a phone is present; without one it receives no
      // phone, mode or status from the arguments.
      phone?.let {
        changePresenter.initialize(phone, mode, status)
      }
    }
    // With clearing on change turned off, an error shown here is removed explicitly by hideError
    // or by setMode in EDIT mode.
    requireView().findViewById<PhoneInputLayout>(R.id.phoneTl)
      .setNeedToClearErrorOnChange(false)
    // Must run after the view exists, because the listener and this helper look up the field
    // through requireView.
    setMobileFocusChangeListener()
    requireView().findViewById<TextView>(R.id.changeModeBtn).setOnClickListener(this)
    requireView().findViewById<SSOButton>(R.id.submitBtn).setOnClickListener(this)
  }

  // Prefills the country code when the empty field gains focus and clears it again
  // when the field loses focus holding only the code.
  private val mobileFocusListener =
    View.OnFocusChangeListener { _, hasFocus ->
      val codeString = resources.getString(R.string._374)
      if (hasFocus) {
        if (requireView().findViewById<SSOEditText>(R.id.mobileNumberEt).text.toString() == "") {
          requireView().findViewById<SSOEditText>(R.id.mobileNumberEt)
            .setText(codeString)
          requireView().findViewById<SSOEditText>(R.id.mobileNumberEt)
            .setSelection(codeString.length)
        }
      } else {
        // Clears the field only when it holds exactly the code, e.g. code alone becomes empty,
        // while code plus typed digits is kept as entered.
        if (requireView().findViewById<SSOEditText>(R.id.mobileNumberEt).text.toString() == codeString) {
          // The listener is detached while the text is emptied and then reinstalled through
          // setMobileFocusChangeListener.
          requireView().findViewById<SSOEditText>(R.id.mobileNumberEt).onFocusChangeListener = null
          requireView().findViewById<SSOEditText>(R.id.mobileNumberEt).setText("")
          setMobileFocusChangeListener()
        }
      }
    }

  private fun setMobileFocusChangeListener() {
    requireView().findViewById<SSOEditText>(R.id.mobileNumberEt)
      .onFocusChangeListener = mobileFocusListener
  }

  /**
   * @implNote used to apply localization to UI
   */
  override fun setupLang() {
    requireView().findViewById<TextView>(R.id.subTitleTv).text =
      ResourceProvider.getValue("title_change_mobile_number")
    requireView().findViewById<PhoneInputLayout>(R.id.phoneTl)
      .setHint(
        ResourceProvider.getValue("input_mobile")
      )
    requireView().findViewById<PhoneInputLayout>(R.id.phoneTl)
      .setDefaultHint(
        ResourceProvider.getValue("new_mobile_hint")
      )
    // Runs after the static texts are localized, so the presenter can set its own fields on top of
    // them.
    changePresenter.setupDynamicFields()
  }

  override val getNavigationIconType: NAVIGATION_ICONS_TYPE
    get() = NAVIGATION_ICONS_TYPE.BACK

  override fun getTitleText(): String = ResourceProvider.getValue("title_edit_number")

  override fun setMode(mode: EditMode) {
    // EDIT shows the input group with a fresh hint and relabels both buttons; INFO hides the
    // keyboard, drops any typed number and hides the group. Any other mode changes nothing.
    when (mode) {
      EditMode.EDIT -> {
        requireView().findViewById<LinearLayout>(R.id.changePhoneVG).visibility = View.VISIBLE
        requireView().findViewById<PhoneInputLayout>(R.id.phoneTl).clearErrorHint()
        requireView().findViewById<PhoneInputLayout>(R.id.phoneTl).setDefaultHint(
          ResourceProvider.getValue("new_mobile_hint")
        )
        setChangeModeBtnText("button_cancel")
        requireView().findViewById<SSOButton>(R.id.submitBtn).text =
          ResourceProvider.getValue("button_submit_and_verify")
      }
      EditMode.INFO -> {
        KeyboardUtil.hideKeyboard(requireView().findViewById<SSOEditText>(R.id.mobileNumberEt))
        requireView().findViewById<SSOEditText>(R.id.mobileNumberEt).setText("")
        requireView().findViewById<LinearLayout>(R.id.changePhoneVG).visibility = View.GONE
        setChangeModeBtnText("button_change_number")
        requireView().findViewById<SSOButton>(R.id.submitBtn).text =
          ResourceProvider.getValue("button_confirm_mobile_number")
      }

      else -> {
      }
    }
  }

  override fun setPhone(phone: String) {
    requireView().findViewById<TextView>(R.id.phoneTv).text =
      phone.formatMobile()
    // Stored so the arguments read in onInternalViewCreated carry the latest phone.
    arguments?.putString(PHONE_KEY, phone)
  }

  override fun setStatus(status: VStatus) {
    arguments?.putParcelable(STATUS_KEY, status)
    // The status is saved even when no context is attached, but the label and its color are only
    // updated while one is.
    context?.let { ctx ->
      when (status) {
        VStatus.VERIFIED -> {
          requireView().findViewById<TextView>(R.id.verificationIndicatorTv).text =
            ResourceProvider.getValue("status_verified")
          requireView().findViewById<TextView>(R.id.verificationIndicatorTv)
            .setTextColor(ContextCompat.getColor(ctx, R.color.sso_green))
        }
        VStatus.UNVERIFIED -> {
          requireView().findViewById<TextView>(R.id.verificationIndicatorTv).text =
            ResourceProvider.getValue("status_not_verified")
          requireView().findViewById<TextView>(R.id.verificationIndicatorTv)
            .setTextColor(ContextCompat.getColor(ctx, R.color.error))
        }
        else -> {
        }
      }
    }
  }

  private fun setChangeModeBtnText(key: String) {
    SpannableString(ResourceProvider.getValue(key)).apply {
      // The underline covers the whole text, from index 0 to its length.
      setSpan(UnderlineSpan(), 0, length, 0)
      requireView().findViewById<TextView>(R.id.changeModeBtn).text = this
    }
  }

  /**
   * msg is used as a ResourceProvider key, so a null message is looked up with an empty key.
   */
  override fun showError(msg: String?) {
    requireView().findViewById<PhoneInputLayout>(R.id.phoneTl).setErrorHint(
      (msg ?: "").let { ResourceProvider.getValue(it) }
    )
  }

  override fun hideError() {
    requireView().findViewById<PhoneInputLayout>(R.id.phoneTl).clearErrorHint()
    requireView().findViewById<PhoneInputLayout>(R.id.phoneTl).setDefaultHint(
      ResourceProvider.getValue("new_mobile_hint")
    )
  }

  override fun onStart() {
    super.onStart()
    // Called on every start, so the presenter gets the phone input again each time the fragment
    // becomes visible.
    changePresenter.provideInputs(
      requireView().findViewById<PhoneInputLayout>(R.id.phoneTl)
    )
  }

  override fun setActionButtonVisibility(visibility: Int) {
    requireView().findViewById<SSOButton>(R.id.submitBtn).visibility = visibility
  }

  override fun onClick(v: View) {
    when (v.id) {
      R.id.submitBtn -> {
        KeyboardUtil.hideKeyboard(requireView().findViewById<SSOButton>(R.id.submitBtn))
        // Passes the raw field text, which can include the prefilled code added by the focus
        // listener.
        changePresenter.startMainAction(
          requireView().findViewById<SSOEditText>(R.id.mobileNumberEt).text.toString()
        )
      }
      R.id.changeModeBtn -> changePresenter.onChangeModeClick()
    }
  }

  override fun buttonIsReady(valid: Boolean) {
    // The presenter decides validity; this only enables or disables the submit button.
    requireView().findViewById<SSOButton>(R.id.submitBtn).isEnabled = valid
  }

  companion object {
    private const val PHONE_KEY = "phone_key"
    private const val MODE_KEY = "mode_key"
    private const val STATUS_KEY = "status_key"

    /**
     * Arguments written here are read back in onInternalViewCreated under the same keys.
     */
    fun newInstance(phone: String, status: VStatus, mode: EditMode): ChangePhoneFragment {
      return ChangePhoneFragment().apply {
        arguments = Bundle().apply {
          putString(PHONE_KEY, phone)
          putParcelable(MODE_KEY, mode)
          putParcelable(STATUS_KEY, status)
        }
      }
    }
  }
}
