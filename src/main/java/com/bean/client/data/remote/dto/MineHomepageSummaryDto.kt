/*
 * Holds the homepage section of a Gson-decoded response: whether a homepage exists, its name and
 * domain, how many name changes remain, and a display string. Every field is nullable with a null
 * default, so a key missing from the JSON leaves that property null instead of failing the parse.
 */
package com.bean.client.data.remote.dto

import com.google.gson.annotations.SerializedName

/**
 * Besides its primary key, the remaining-change count accepts thirteen alternate spellings. Gson
 * fills it from whichever one appears, and if several appear, the last one read wins.
 */
data class MineHomepageSummaryDto(
    val created: Boolean? = null,
    val homepageName: String? = null,
    val homepageDomain: String? = null,
    @SerializedName(
        value = "homepageNameRemainingModifyCount",
        alternate = [
            "homepageModifyRemainingCount",
            "homepageRemainingModifyCount",
            "homepage_name_remaining_modify_count",
            "homepage_remaining_modify_count",
            "remainingRenameCount",
            "remaining_rename_count",
            "remainingModifyCount",
            "remainingModifyHomepageCount",
            "remainingModifyPersonalHomepageCount",
            "remaining_modify_homepage_count",
            "remaining_modify_personal_homepage_count",
            "modifyRemainingCount",
            "remainingEditCount"
        ]
    )
    val homepageNameRemainingModifyCount: Int? = null,
    val displayText: String? = null
)
