package com.altadex.oauth2ui.custom

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import com.google.android.material.textfield.TextInputLayout
import com.altadex.oauth2ui.misc.TextChangeListener

/**
 * Input layout with one hint line under the field: the default hint shows as helper text and an
 * error hint replaces it while set. Typing clears the error unless setNeedToClearErrorOnChange(false).
 * With canHandleTouch false the field ignores touches and stays display-only.
 */
class HintTextInputLayout : TextInputLayout {
    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    var canHandleTouch = true

    private var needToClearErrorOnChange = true

    init {
        // Runs for each edit text attached, so every field of this layout clears its error on
        // typing.
        addOnEditTextAttachedListener { layout ->
            layout.editText?.addTextChangedListener(object : TextChangeListener {
                override fun onTextChanged(s: String) {
                    // Checking error first avoids resetting the layout on each keystroke when no
                    // error is shown.
                    if (needToClearErrorOnChange && error != null) {
                        error = null
                        // Turning the error off lets the helper text show in its place again.
                        isErrorEnabled = false
                    }
                }
            })
        }
    }

    /**
     * When false the event is not passed on, so the field gets neither taps nor focus by touch.
     */
    override fun dispatchTouchEvent(ev: MotionEvent): Boolean = canHandleTouch && super.dispatchTouchEvent(ev)

    fun setDefaultHint(text: String) {
        helperText = text
    }

    fun setErrorHint(text: String) {
        // The error replaces the default hint until it is cleared.
        error = text
    }

    /**
     * Removes the whole hint line, the default hint as well as the error.
     */
    fun clearErrorHint() {
        error = null
        isErrorEnabled = false
        helperText = null
    }

    fun setNeedToClearErrorOnChange(need: Boolean) {
        needToClearErrorOnChange = need
    }
}
