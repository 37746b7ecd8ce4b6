/*
 * Chooses the selected role label: "" when nothing is available, the first when forced, the
 * current label while still available, else the first.
 */
package com.bean.client.account.ui

object IndustryOnboardingRoleSelectionPolicy {
    fun resolve(
        currentLabel: String?,
        availableLabels: List<String>,
        forceFirst: Boolean = false,
    ): String =
        when {
            availableLabels.isEmpty() -> ""
            forceFirst -> availableLabels.first()
            currentLabel != null && availableLabels.contains(currentLabel) -> currentLabel
            else -> availableLabels.first()
        }
}
