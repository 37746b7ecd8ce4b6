/*
 * Holds the fragment-result key and bundle keys for an industry profile update, and builds display
 * text from the industry and role names.
 */
package com.bean.client.profile

internal object IndustryProfileUpdateResults {
    const val REQUEST_KEY = "com.bean.client.profile.INDUSTRY_PROFILE_UPDATED"
    const val KEY_INDUSTRY_ID = "industryId"
    const val KEY_BIZ_ROLE_ID = "bizRoleId"
    const val KEY_INDUSTRY_NAME = "industryName"
    const val KEY_ROLE_NAME = "roleName"

    fun displayText(industryName: String?, roleName: String?): String? {
        val industry = industryName?.trim()?.takeIf { it.isNotEmpty() }
        val role = roleName?.trim()?.takeIf { it.isNotEmpty() }
        // Blank names count as absent, so " Tech " and "Engineer" give "Tech的Engineer", " Tech "
        // with a blank role gives "Tech", and two blanks give null.
        return when {
            industry != null && role != null -> "${industry}的$role"
            industry != null -> industry
            role != null -> role
            else -> null
        }
    }
}
