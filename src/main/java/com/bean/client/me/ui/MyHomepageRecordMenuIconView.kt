/*
 * Builds an image view that shows the drawable for one menu icon, chosen once at construction. It
 * also hides the view from accessibility services so the icon is treated as decorative.
 */
package com.bean.client.me.ui

import android.content.Context
import android.widget.ImageView

import com.bean.client.me.R

internal class MyHomepageRecordMenuIconView(
    context: Context,
    private val icon: MyHomepageRecordMenuIcon,
) : ImageView(context) {
    init {
        setImageResource(
            when (icon) {
                MyHomepageRecordMenuIcon.Copy -> R.drawable.ic_my_homepage_menu_copy
                MyHomepageRecordMenuIcon.Edit -> R.drawable.ic_my_homepage_menu_edit
                MyHomepageRecordMenuIcon.Password -> R.drawable.ic_my_homepage_menu_password
                MyHomepageRecordMenuIcon.Close -> R.drawable.ic_my_homepage_menu_close
                MyHomepageRecordMenuIcon.Reopen -> R.drawable.ic_my_homepage_menu_reopen
            },
        )
        // CENTER leaves the drawable at its own size instead of scaling it to the view, so a view
        // smaller than the drawable crops it.
        scaleType = ImageView.ScaleType.CENTER
        contentDescription = null
        // Together with the null description, this keeps screen readers from announcing the icon.
        importantForAccessibility = IMPORTANT_FOR_ACCESSIBILITY_NO
    }
}
