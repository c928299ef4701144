package com.altadex.oauth2ui.common

import android.widget.EditText
import com.altadex.oauth2ui.misc.TextChangeListener
import com.altadex.ssoauth2core.validator.Validator
import io.reactivex.Observable

/**
 * Whether the text of editText is valid: by validator when given, otherwise when it is not empty.
 * The observable emits at once on subscription and again on every change.
 */
class TextValidatorBox(private val editText: EditText, private val validator: Validator? = null) {

    val observable: Observable<Boolean> = Observable.create { emitter ->
        val watcher = object : TextChangeListener {
            override fun onTextChanged(s: String) {
                emitter.onNext(isValid(s))
            }
        }
        // Emitted before the listener is attached, so a subscriber gets the current state at once.
        emitter.onNext(isValid(editText.text.toString()))
        editText.addTextChangedListener(watcher)
        // Each subscription adds its own listener; disposing removes it, so the EditText does not
        // keep a disposed subscriber alive.
        emitter.setCancellable { editText.removeTextChangedListener(watcher) }
    }

    private fun isValid(text: String) = validator?.isValid(text) ?: text.isNotEmpty()
}
