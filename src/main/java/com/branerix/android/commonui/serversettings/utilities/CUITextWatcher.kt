package com.branerix.android.commonui.serversettings.utilities

import android.text.Editable
import android.text.TextWatcher

/**
 * A TextWatcher that hands each change of the text on to [onChange].
 */
class CUITextWatcher(private val onChange: (CharSequence?) -> Unit) : TextWatcher {
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        onChange(s)
    }

    override fun afterTextChanged(s: Editable?) {}
}
