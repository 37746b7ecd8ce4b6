/*
 * Carries a success flag and an optional message; the industry and role ids and names default to
 * null when not given.
 */
package com.bean.client.account.domain

data class IndustryProfileSaveResult(
    val success: Boolean,
    val message: String?,
    val industryId: Int? = null,
    val bizRoleId: Int? = null,
    val industryName: String? = null,
    val roleName: String? = null,
)
