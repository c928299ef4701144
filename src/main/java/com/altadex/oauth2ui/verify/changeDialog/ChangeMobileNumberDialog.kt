/*
 * Shows a dialog for replacing the user's mobile number. newInstance packs the instructions into
 * the fragment arguments, and the view shows the current phone and takes a new one. A presenter
 * gets this view and the input layout in onStart and is detached in onStop, while buttonIsReady,
 * from ChangeMobileNumberView, toggles the submit button. Submit checks the text locally and
 * dismisses as confirmed only when it passes. Every dismissal ends in onDismiss, which reports to
 * the host's SSODialogCallback with onConfirm and the entered number, or with onCancel, tagged
 * with the request code and caller name.
 */
package com.altadex.oauth2ui.verify.changeDialog

import am.altadex.resourcecore.ResourceProvider
import android.content.DialogInterface
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import com.altadex.oauth2ui.R
import com.altadex.oauth2ui.common.SSODialogCallback
import com.altadex.oauth2ui.misc.KeyboardUtil
import com.altadex.oauth2ui.misc.formatMobile
import com.altadex.oauth2ui.misc.isPhone
import kotlinx.android.synthetic.main.dialog_fragment_change_mobile_number.*

class ChangeMobileNumberDialog : DialogFragment(), View.OnClickListener, ChangeMobileNumberView {

    // Set only by a successful submit. onDismiss reads it to choose between onConfirm and
    // onCancel, so back presses, outside taps and the cancel button all report a cancel.
    private var isConfirmed = false
    private val handler = Handler()

    // Lazy, so the arguments are read only after newInstance has set them. Missing arguments fall
    // back to the defaults, giving an empty current phone and request code -1.
    private val mValues by lazy {
        arguments?.getParcelable<ChangePhoneDialogInstructions>(KEY_ARGUMENTS) ?: ChangePhoneDialogInstructions()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_fragment_change_mobile_number, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        context?.let {
            dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        }

        submitBtn.setOnClickListener(this)
        // Returning true consumes the touch, so tapping the background only hides the keyboard.
        parentLayout.setOnTouchListener { _, _ ->
            KeyboardUtil.hideKeyboard(mobileNumberEt)
            true
        }
        cancelBtn.setOnClickListener(this)
        setLang()
        setupPhone()

        // Prefill the country code on focus and drop it again if nothing else was entered
        mobileNumberEt.onFocusChangeListener = View.OnFocusChangeListener { _, hasFocus ->
            val codeString = resources.getString(R.string._374)
            // For example, an empty field that gains focus gets codeString with the cursor after
            // it. Leaving the field with exactly codeString empties it again, so the hint shows.
            if(hasFocus){
                if(mobileNumberEt.text.toString() == ""){
                    mobileNumberEt.setText(codeString)
                    mobileNumberEt.setSelection(codeString.length)
                }
            }else{
                if(mobileNumberEt.text.toString() == codeString){
                    mobileNumberEt.setText("")
                }
            }
        }

        // The keyboard is requested 50 ms after setup, and onStop removes this callback so it
        // cannot fire after the dialog stops.
        handler.postDelayed({
            KeyboardUtil.showKeyboard(mobileNumberEt)
        }, 50)

        mobileNumberTl.setNeedToClearErrorOnChange(false)
    }

    private val presenter = ChangeMobileNumberDPresenter()

    override fun onStart() {
        super.onStart()

        presenter.setView(this)
        presenter.provideInputs(mobileNumberTl)
    }

    override fun onStop() {
        presenter.removeView()

        handler.removeCallbacksAndMessages(null)
        super.onStop()
    }

    private fun setLang() {
        titleTv.text = ResourceProvider.getValue("title_change_mobile_number")
        currentPhoneTitleTv.text = ResourceProvider.getValue("subtitle_current_mobile")
        newMobileTitleTv.text = ResourceProvider.getValue("subtitle_new_mobile")
        mobileNumberTl.setDefaultHint(ResourceProvider.getValue("new_mobile_hint"))
        submitBtn.text = ResourceProvider.getValue("button_submit_and_verify")
        cancelBtn.text = ResourceProvider.getValue("button_cancel")
        mobileNumberEt.hint = ResourceProvider.getValue("input_mobile")
    }

    private fun setupPhone() {
        currentPhoneTv.text = mValues.phone.formatMobile()
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.submitBtn -> confirmClick()
            R.id.cancelBtn -> dismiss()
        }
    }

    private fun confirmClick() {
        // The raw input is compared with mValues.phone, not with the formatted text in
        // currentPhoneTv. For example, a valid number equal to the stored phone sets
        // error_same_phone_number and keeps the dialog open.
        if (mobileNumberEt.text.toString().isPhone()) {
            if (mobileNumberEt.text.toString() != mValues.phone) {
                isConfirmed = true
                dismiss()
            } else {
                setError("error_same_phone_number")
            }
        } else {
            setError("invalid_phone_error")
        }
    }

    // The key passed in is looked up as a resource text.
    private fun setError(msg: String) {
        mobileNumberTl.setErrorHint(ResourceProvider.getValue(msg))
    }

    private fun clearError() {
        mobileNumberTl.clearErrorHint()
        mobileNumberTl.setDefaultHint(ResourceProvider.getValue("new_mobile_hint"))
    }

    override fun onDismiss(dialog: DialogInterface) {
        // Only a host activity that implements SSODialogCallback gets a result; otherwise the
        // dismissal reports nothing.
        val callback = activity as? SSODialogCallback
        callback?.let {
            if (isConfirmed) {
                it.onConfirm(mValues.requestCode, mValues.calledFragmentName, Bundle().apply {
                    putString(KEY_PHONE, mobileNumberEt.text.toString())
                })
            } else
                it.onCancel(mValues.requestCode, mValues.calledFragmentName)
        }
        super.onDismiss(dialog)
    }

    override fun buttonIsReady(isValid: Boolean) {
        submitBtn.isEnabled = isValid
    }

    companion object {

        private const val KEY_ARGUMENTS = "ARGUMENTS"
        const val KEY_PHONE = "key_phone"

        /**
         * Unlike constructor parameters, fragment arguments are restored when the system recreates
         * the fragment, so the instructions survive recreation.
         */
        fun newInstance(instructions: ChangePhoneDialogInstructions): ChangeMobileNumberDialog {
            val dialog = ChangeMobileNumberDialog()
            val bundle = Bundle()
            bundle.putParcelable(KEY_ARGUMENTS, instructions)
            dialog.arguments = bundle
            return dialog
        }
    }
}
