/*
 * Builds labels for the environment switch buttons, adding a check mark to the button whose
 * environment is currently selected.
 */
package com.bean.client.monkey

import com.bean.client.data.remote.AppEnvironment

object MonkeyEnvironmentButtonLabels {
    fun pre(selected: AppEnvironment): String = label("切换到预发环境", selected == AppEnvironment.PRE)

    fun prod(selected: AppEnvironment): String = label("切换到生产环境", selected == AppEnvironment.PROD)

    /**
     * For example, with PRE selected, pre returns its base text plus " ✓" and prod returns its
     * base text unchanged.
     */
    private fun label(base: String, selected: Boolean): String {
        if (selected) {
            return "$base ✓"
        }
        return base
    }
}
