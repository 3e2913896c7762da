package com.branerix.android.commonui.core.uicomponents

import android.os.Bundle
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.annotation.IdRes
import androidx.annotation.StringRes
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

/**
 * A bottom sheet with a title and a list of items, each an icon and a title. A tap on an item
 * goes to [onItemClicked]; the subclass decides whether the sheet closes.
 */
abstract class CUIBottomSheetPicker : BottomSheetDialogFragment() {

    data class BottomSheetPickerConfiguration(
        @StringRes val titleRes: Int,
        val items: List<BottomSheetPickerItem>
    )

    data class BottomSheetPickerItem(
        @IdRes val id: Int,
        @StringRes val titleRes: Int,
        @DrawableRes val iconRes: Int
    )

    abstract fun getConfiguration(): BottomSheetPickerConfiguration

    abstract fun onItemClicked(itemId: Int)

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val context = requireContext()
        val configuration = getConfiguration()
        val padding = (16 * resources.displayMetrics.density).toInt()
        return LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            addView(TextView(context).apply {
                setText(configuration.titleRes)
                setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f)
                setPadding(padding, padding, padding, padding)
            })
            configuration.items.forEach { item ->
                addView(TextView(context).apply {
                    id = item.id
                    setText(item.titleRes)
                    setCompoundDrawablesRelativeWithIntrinsicBounds(item.iconRes, 0, 0, 0)
                    compoundDrawablePadding = padding
                    gravity = Gravity.CENTER_VERTICAL
                    setPadding(padding, padding, padding, padding)
                    val background = TypedValue()
                    context.theme.resolveAttribute(android.R.attr.selectableItemBackground, background, true)
                    setBackgroundResource(background.resourceId)
                    setOnClickListener { onItemClicked(item.id) }
                })
            }
        }
    }
}
