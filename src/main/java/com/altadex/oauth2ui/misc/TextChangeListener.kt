/*
 * Narrows TextWatcher to one callback: implementers override onTextChanged(String), which
 * afterTextChanged calls with the full text, or an empty string for null.
 */
package com.altadex.oauth2ui.misc

import android.text.Editable
import android.text.TextWatcher

interface TextChangeListener: TextWatcher {
    fun onTextChanged(s: String)

    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) { }
    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) { }
    override fun afterTextChanged(s: Editable?) {
        onTextChanged(s?.toString().orEmpty())
    }
}
