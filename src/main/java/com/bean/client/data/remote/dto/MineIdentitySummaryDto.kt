/*
 * Carries a user's industry and occupation choices, each as a numeric option id plus a name, along
 * with display text, tags and a description, as decoded by Gson. All fields default to null when
 * absent.
 */
package com.bean.client.data.remote.dto

import com.google.gson.annotations.SerializedName

/**
 * The id, name and display-text fields also accept snake_case keys. The occupation fields also
 * accept the bizRole and role spellings, so differently named payloads fill the same properties.
 * The created, tags and description fields match only their exact names.
 */
data class MineIdentitySummaryDto(
    val created: Boolean? = null,
    @SerializedName(
        value = "industryOptionId",
        alternate = ["industryId", "industry_id", "industry_option_id"]
    )
    val industryOptionId: Int? = null,
    @SerializedName(value = "industryName", alternate = ["industry_name"])
    val industryName: String? = null,
    @SerializedName(
        value = "occupationOptionId",
        alternate = ["occupationId", "occupation_id", "occupation_option_id", "bizRoleId", "biz_role_id", "roleId", "role_id"]
    )
    val occupationOptionId: Int? = null,
    @SerializedName(value = "occupationName", alternate = ["occupation_name", "bizRoleName", "biz_role_name", "roleName", "role_name"])
    val occupationName: String? = null,
    @SerializedName(value = "displayText", alternate = ["display_text"])
    val displayText: String? = null,
    val tags: List<String>? = null,
    val description: String? = null
)
