/*
 * Pairs a display label with an optional industry role for one selectable option.
 */
package com.bean.client.account.ui

import com.bean.client.account.domain.IndustryRoleOption

data class IndustrySelectableOptionSpec(
    val label: String,
    val industry: IndustryRoleOption?,
)
