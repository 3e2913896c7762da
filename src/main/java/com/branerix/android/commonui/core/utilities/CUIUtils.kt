package com.branerix.android.commonui.core.utilities

import android.content.Context
import android.content.res.Resources
import android.graphics.drawable.Drawable
import android.util.TypedValue
import android.view.Menu
import android.view.inputmethod.InputMethodManager
import androidx.annotation.AttrRes
import androidx.annotation.ColorRes
import androidx.core.content.res.ResourcesCompat
import androidx.core.graphics.drawable.DrawableCompat
import androidx.fragment.app.Fragment

object CUIUtils {

    /**
     * Resolves [attr] against the theme of [context] to a colour, following a colour resource or
     * a colour state list (its default colour) when the attribute points at one.
     */
    fun getColorFromTheme(context: Context, @AttrRes attr: Int): Int {
        val typedValue = TypedValue()
        context.theme.resolveAttribute(attr, typedValue, true)
        return if (typedValue.resourceId != 0) {
            ResourcesCompat.getColor(context.resources, typedValue.resourceId, context.theme)
        } else {
            typedValue.data
        }
    }

    /**
     * Tints the icons of [menu] with the colour drawn on the theme's primary colour, which the
     * toolbar uses as its background.
     */
    fun tintMenuItemsForToolbar(menu: Menu, context: Context) {
        tintMenuItems(menu, getColorFromTheme(context, com.google.android.material.R.attr.colorOnPrimary))
    }

    /**
     * Tints the icons of [menu] with the theme's icon tint colour attribute, as in a popup menu
     * over the window background.
     */
    fun tintMenuItemsWithIconTintColorAttr(menu: Menu, context: Context) {
        tintMenuItems(menu, getColorFromTheme(context, androidx.appcompat.R.attr.colorControlNormal))
    }

    /**
     * Hides the soft keyboard shown for the window of [fragment].
     */
    fun hideKeyboard(fragment: Fragment) {
        val activity = fragment.activity ?: return
        val windowToken = (fragment.view ?: activity.currentFocus)?.windowToken ?: return
        (activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager)
            .hideSoftInputFromWindow(windowToken, 0)
    }

    private fun tintMenuItems(menu: Menu, color: Int) {
        for (i in 0 until menu.size()) {
            val item = menu.getItem(i)
            item.icon?.let { icon: Drawable ->
                val tinted = DrawableCompat.wrap(icon).mutate()
                DrawableCompat.setTint(tinted, color)
                item.icon = tinted
            }
        }
    }
}

/**
 * The colour of [id] with [theme] applied, on every API level.
 */
fun Resources.getColorBackwardCompatible(@ColorRes id: Int, theme: Resources.Theme?): Int =
    ResourcesCompat.getColor(this, id, theme)
