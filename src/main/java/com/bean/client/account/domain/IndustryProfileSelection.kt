/*
 * Pairs one industry with one role, each given as a nullable id and name.
 */
package com.bean.client.account.domain

data class IndustryProfileSelection(
    val industryId: Int?,
    val bizRoleId: Int?,
    val industryName: String?,
    val roleName: String?,
)
