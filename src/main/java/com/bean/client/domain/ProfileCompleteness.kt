/*
 * Decides whether a user profile counts as complete from its industry and role IDs.
 */
package com.bean.client.domain

/**
 * 用户资料是否可判定为完整：行业 ID 必须有效；职业 ID 缺失时视为完整，存在时必须有效。
 */
fun userMeProfileComplete(industryId: Int?, bizRoleId: Int?): Boolean {
    val ind = industryId ?: 0
    if (ind <= 0) return false
    val pos = bizRoleId
    return pos == null || pos > 0
}
