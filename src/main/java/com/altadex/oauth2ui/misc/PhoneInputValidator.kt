/*
 * Validates a phone field by asking the PhoneInputLayout directly, so textStr is ignored.
 */
package com.altadex.oauth2ui.misc

import com.countryslib.PhoneInputLayout
import com.altadex.ssoauth2core.validator.Validator

class PhoneInputValidator(val phoneInputLayout: PhoneInputLayout, val isPhoneRequired :Boolean = true) : Validator {

    override fun isValid(textStr: String): Boolean {
        // When the phone is optional, an empty field passes, but any number that is entered must
        // still be valid.
        return if (isPhoneRequired)
          phoneInputLayout.validNumber()
        else
            (!phoneInputLayout.isExistInput()) || phoneInputLayout.validNumber()
    }

    fun isExistInput() = phoneInputLayout.isExistInput()
}
