/*
 * A base screen for entering a six-character verification code, with subclasses supplying the
 * icon, the text keys, the mode, and what verifying and resending actually do. Typing goes into
 * the hidden inputEt, and onTextChanged mirrors it into six boxes. Once six characters are present
 * it submits them through startVerification. View callbacks feed results back: onError tints the
 * underlines with the error colour and swaps the hint, and the next edit restores both.
 * resendSuccess and verificationAbuse disable the resend button while resendProgressView counts
 * down, and its finish callback enables the button again.
 */
package com.altadex.oauth2ui.verify

import am.altadex.resourcecore.ResourceProvider.Companion.getValue
import am.upay.android.toolbar.NAVIGATION_ICONS_TYPE
import android.graphics.Paint
import android.os.Bundle
import android.os.Handler
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import androidx.annotation.CallSuper
import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat
import com.altadex.oauth2ui.R
import com.altadex.oauth2ui.common.ToolbarFragment
import com.altadex.oauth2ui.common.VerificationFlow
import com.altadex.oauth2ui.misc.formatWith
import com.altadex.oauth2ui.misc.setTextWithBoldFormatting
import com.altadex.oauth2ui.misc.KeyboardUtil
import com.altadex.oauth2ui.misc.TextChangeListener
import com.altadex.oauth2ui.style.SSOResendProgressView
import com.altadex.ssoauth2core.verification.VerificationInteractor
import kotlinx.android.synthetic.main.fragment_base_verification.*

abstract class BaseVerificationFragment : ToolbarFragment<VerificationFlow, VerificationView>(), VerificationView, View.OnClickListener, TextChangeListener {

    protected open fun getBigTitleText(): String? = null
    protected open fun getDescriptionText(): String? = null
    protected open fun getContentText(): String? = null
    protected open fun getClickableText(): String? = null
    @DrawableRes
    abstract fun getIconResId(): Int
    abstract fun getMode(): VerificationInteractor.TypeMode

    // The six boxes, with index i showing the i-th typed character. The array is assigned in
    // onInternalViewCreated, so onTextChanged must not run before then.
    private lateinit var mCodeViews: Array<TextView>
    // Set by setErrorAction and cleared by setCorrectAction, so the normal colours and hint are
    // restored only once after each error.
    private var wasErrorAction = false

    override val getNavigationIconType get() = NAVIGATION_ICONS_TYPE.BACK
    override fun getTitleText(): String = getValue("title_verification")
    override fun getTargetView() = resendBtn
    override val provideContentResourceId get() = R.layout.fragment_base_verification

    @CallSuper
    override fun onInternalViewCreated(view: View, savedInstanceState: Bundle?) {
        resendProgressView.setProgressColor(ssoProvider.ssoTheme.verificationColor)
        resendBtn.setOnClickListener(this)
        resendProgressView.initialize()
        verCodeView.setUnderlinesColor(ssoProvider.ssoTheme.verificationColor)
        clickableTv.paintFlags = Paint.UNDERLINE_TEXT_FLAG

        clickableTv.setOnClickListener(this)

        inputEt.addTextChangedListener(this)
        mCodeViews = arrayOf(codeEt1, codeEt2, codeEt3, codeEt4, codeEt5, codeEt6)
        // Touching the code boxes opens the keyboard for the hidden input field
        codeLayout.setOnTouchListener { _, event ->
            if (event.action == MotionEvent.ACTION_DOWN) {
                KeyboardUtil.showKeyboard(inputEt)
                true
            } else {
                false
            }
        }

        // Called last, after every listener is wired, so the first code request goes out as soon
        // as the view is created.
        resendAction()
    }

    protected open fun clickableTextAction() {}
    abstract fun startVerification(code: String)
    abstract fun resendAction()

    override fun setupLang() {
        setupTexts()
        resendBtn.text = getValue("button_resend")
        codeDescTv.text = getValue("message_automatic_submission")
    }

    private fun setupTexts() {
        iconIv.setImageResource(getIconResId())

        // Each getter returns a resource key rather than text, which getValue resolves. A null key
        // hides the matching view instead of leaving it empty.
        getBigTitleText()?.let {
            bigTitleTv.text = getValue(it)
        } ?: run {
            bigTitleTv.visibility = View.GONE
        }

        setDescription()

        getClickableText()?.let {
            clickableTv.text = getValue(it)
        } ?: run {
            clickableTv.visibility = View.GONE
        }
    }

    protected fun setDescription() {
        // Both keys are required. The looked-up description is passed through formatWith with the
        // content text as given, not looked up, and the result is shown with bold formatting.
        if (getDescriptionText() != null && getContentText() != null) {
            descriptionTv.setTextWithBoldFormatting(getValue(getDescriptionText()!!).formatWith(getContentText()!!))
        } else {
            descriptionTv.visibility = View.GONE
        }
    }

    private fun setCodeLinesColor(@DrawableRes background: Int) = mCodeViews.forEach {
        it.setBackgroundResource(background)
    }

    // Ends the countdown and disables the button. Only the finish callback of a later countdown
    // started here enables it again.
    override fun disableResend() {
        resendProgressView.end()
        resendBtn.isEnabled = false
    }

    private fun setCodesDescription(msg: String, color: Int) {
        codeDescTv.text = msg
        codeDescTv.setTextColor(color)
    }

    private fun setErrorAction(msg: String?) {
        verCodeView.setUnderlinesColor(ContextCompat.getColor(context!!, R.color.error))
        // A null message is looked up under an empty key, and the error colour is applied to both
        // the underlines and the hint.
        setCodesDescription(getValue(msg ?: ""), ContextCompat.getColor(context!!, R.color.error))
        wasErrorAction = true
    }

    private fun setCorrectAction() {
        // Without this guard, every keystroke would reset the underline colour and hint text even
        // when no error is shown.
        if (wasErrorAction) {
            verCodeView.setUnderlinesColor(ssoProvider.ssoTheme.verificationColor)
            setCodesDescription(getValue("message_automatic_submission"), ContextCompat.getColor(context!!, R.color.texts_main))
            wasErrorAction = false
        }
    }

    override fun onTextChanged(s: String) {
        val length = s.length
        // Spread the typed code over the six code boxes
        for (i in 0..5) {
            var charStr = ""
            if (i < length) {
                charStr = s[i].toString()
            }
            mCodeViews[i].text = charStr
        }

        // Input "12345" fills five boxes and clears any error state, while "123456" hides the
        // keyboard and submits. A longer string still shows only six boxes but is passed whole to
        // startVerification.
        if (length > 5) {
            KeyboardUtil.hideKeyboard(inputEt)
            startVerification(s)
        } else {
            setCorrectAction()
        }

    }

    override fun showClickableAction() {
        clickableTv.visibility = View.VISIBLE
    }

    override fun hideClickableAction() {
        clickableTv.visibility = View.GONE
    }

    open protected fun onSendVerificationSuccess() {

    }

    // resendTime is in seconds and converted to milliseconds, so 60 gives a 60000 ms countdown.
    // The button stays disabled until the countdown's finish callback runs.
    override fun resendSuccess(resendTime: Int) {
        resendBtn.isEnabled = false
        resendProgressView.start(object : SSOResendProgressView.CallBack {
            override fun finish() {
                // The safe call means nothing happens if the synthetic view lookup yields null
                // because the fragment's view is gone when the countdown ends.
                resendBtn?.let { it.isEnabled = true }
            }
        })
        resendProgressView.setDuration(resendTime * 1000L)
        onSendVerificationSuccess()
        // Posted rather than called directly, so the keyboard opens after the current main-thread
        // message has been handled.
        Handler().post { KeyboardUtil.showKeyboard(inputEt) }
    }

    override fun onError(msg: String?) {
        // The message key is looked up once, in setErrorAction.
        setErrorAction(msg)
    }

    // Like resendSuccess, this blocks resending until the countdown finishes, but the time is
    // passed to setDuration unchanged and onSendVerificationSuccess is not called.
    override fun verificationAbuse(time: Int) {
        resendBtn.isEnabled = false
        resendProgressView.invalidate()
        resendProgressView.start(object : SSOResendProgressView.CallBack {
            override fun finish() {
                resendBtn?.let { it.isEnabled = true }
            }
        })
        resendProgressView.setDuration(time.toLong())
    }

    // The resend button triggers the same resendAction that runs when the view is created.
    override fun onClick(v: View) {
        when (v.id) {
            R.id.clickableTv -> clickableTextAction()
            R.id.resendBtn -> resendAction()
        }
    }
}
