/*
 * Stand-in for the phone field of an outside country-codes library (com.countryslib), which can't
 * be had: a Material TextInputLayout around the layout's phone EditText, with a helper line (the
 * default hint) that an error replaces.
 * A valid number is "+374" and 8 digits, or "0" and 8 digits, as the library's String.isPhone()
 * accepts; the screens prefill the field with "+374", so that prefix alone is no input.
 */
package com.countryslib

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import com.google.android.material.textfield.TextInputLayout

class PhoneInputLayout : TextInputLayout {
    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    private var needToClearErrorOnChange = true

    init {
        addOnEditTextAttachedListener { layout ->
            layout.editText?.addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
                override fun afterTextChanged(s: Editable?) {
                    if (needToClearErrorOnChange && error != null) {
                        error = null
                        isErrorEnabled = false
                    }
                }
            })
        }
    }

    fun setDefaultHint(text: String) {
        helperText = text
    }

    fun setErrorHint(text: String) {
        error = text
    }

    fun clearErrorHint() {
        error = null
        isErrorEnabled = false
        helperText = null
    }

    fun setNeedToClearErrorOnChange(need: Boolean) {
        needToClearErrorOnChange = need
    }

    private val number: String
        get() = editText?.text?.toString().orEmpty()

    fun validNumber(): Boolean = PHONE.matches(number)

    fun isExistInput(): Boolean = number.isNotEmpty() && number != CODE

    private companion object {
        const val CODE = "+374"
        val PHONE = Regex("(\\+374|0)\\d{8}")
    }
}
