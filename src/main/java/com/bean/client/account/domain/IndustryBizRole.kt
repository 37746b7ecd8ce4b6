/*
 * Holds one business role as a nullable id and a nullable name.
 */
package com.bean.client.account.domain

data class IndustryBizRole(
    val bizRoleId: Int?,
    val bizRoleName: String?,
)
