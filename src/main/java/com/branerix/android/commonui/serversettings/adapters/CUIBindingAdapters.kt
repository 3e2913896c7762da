package com.branerix.android.commonui.serversettings.adapters

import android.graphics.Bitmap
import android.graphics.Typeface
import android.util.TypedValue
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.AttrRes
import androidx.databinding.BindingAdapter
import com.google.android.material.textfield.TextInputLayout
import com.branerix.android.commonui.serversettings.R
import com.branerix.android.commonui.serversettings.utilities.CUITextWatcher

/**
 * The binding adapters of the server settings layouts.
 */
@BindingAdapter("isInvisible")
fun bindIsInvisible(view: View, isInvisible: Boolean) {
    view.visibility = if (isInvisible) View.INVISIBLE else View.VISIBLE
}

@BindingAdapter("isGone")
fun bindIsGone(view: View, isGone: Boolean) {
    view.visibility = if (isGone) View.GONE else View.VISIBLE
}

@BindingAdapter("onLongClick")
fun bindOnLongClick(view: View, listener: View.OnLongClickListener?) {
    view.setOnLongClickListener(listener)
}

/**
 * [style] is a Typeface style: 0 normal, 1 bold.
 */
@BindingAdapter("textStyle")
fun bindTextStyle(view: TextView, style: Int) {
    view.typeface = Typeface.create(view.typeface, style)
}

/**
 * The background is the theme's value of [attr]; 0 removes the background.
 */
@BindingAdapter("attrBackground")
fun bindAttrBackground(view: View, @AttrRes attr: Int) {
    if (attr == 0) {
        view.background = null
        return
    }
    val value = TypedValue()
    view.context.theme.resolveAttribute(attr, value, true)
    if (value.resourceId != 0) {
        view.setBackgroundResource(value.resourceId)
    } else {
        view.setBackgroundColor(value.data)
    }
}

@BindingAdapter("error")
fun bindError(layout: TextInputLayout, error: String?) {
    layout.error = error
}

@BindingAdapter("bitmap")
fun setBitmap(view: ImageView, bitmap: Bitmap?) {
    view.setImageBitmap(bitmap)
}

/**
 * Replaces the watcher this adapter added before, if any.
 */
@BindingAdapter("textWatcher")
fun bindTextWatcher(view: TextView, watcher: CUITextWatcher?) {
    (view.getTag(R.id.cui_text_watcher) as? CUITextWatcher)?.let { view.removeTextChangedListener(it) }
    watcher?.let { view.addTextChangedListener(it) }
    view.setTag(R.id.cui_text_watcher, watcher)
}
