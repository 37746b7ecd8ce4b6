/*
 * Groups an industry's nullable id and name with a non-null list of IndustryBizRole entries.
 */
package com.bean.client.account.domain

data class IndustryRoleOption(
    val industryId: Int?,
    val industryName: String?,
    val roles: List<IndustryBizRole>,
)
