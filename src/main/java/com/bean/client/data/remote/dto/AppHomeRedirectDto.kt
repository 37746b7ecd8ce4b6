/*
 * Holds nullable redirect fields: a required flag, a target string and a reason.
 */
package com.bean.client.data.remote.dto

data class AppHomeRedirectDto(
    val required: Boolean?,
    val target: String?,
    val reason: String?,
)
