// Stand-in for the SSO core's field validators: not the real client.
// Rules: an email as android.util.Patterns.EMAIL_ADDRESS; a password of at least 8 characters with
// a letter and a digit; a phone of "+374" and 8 digits, or "0" and 8 digits.
package com.altadex.ssoauth2core.validator

import android.util.Patterns

interface Validator {
    fun isValid(textStr: String): Boolean
}

class PasswordValidator : Validator {
    fun isValidPassword(text: String) = text.length >= 8 && text.any { it.isLetter() } && text.any { it.isDigit() }

    override fun isValid(textStr: String) = isValidPassword(textStr)
}

class FieldValidator {
    val emailValidator: Validator = object : Validator {
        override fun isValid(textStr: String) = Patterns.EMAIL_ADDRESS.matcher(textStr).matches()
    }
    val passwordValidator = PasswordValidator()
    val phoneValidator: Validator = object : Validator {
        override fun isValid(textStr: String) = Regex("\\+374\\d{8}|0\\d{8}").matches(textStr)
    }
}
