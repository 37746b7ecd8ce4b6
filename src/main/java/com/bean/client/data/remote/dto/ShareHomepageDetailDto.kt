/*
 * Describes a user's share homepage, its rename limits and its sharing totals, as read with Gson.
 * Every field is nullable and defaults to null, so a key missing from the JSON leaves null instead
 * of failing. Many fields also accept alternate key spellings on input, while writing uses only
 * the primary name.
 */
package com.bean.client.data.remote.dto

import com.google.gson.annotations.SerializedName

data class ShareHomepageDetailDto(
    val created: Boolean? = null,
    @SerializedName(value = "homepageName", alternate = ["homepage_name"])
    val homepageName: String? = null,
    @SerializedName(
        value = "homepageDomain",
        alternate = ["homepage_domain", "homepageUrl", "homepageURL", "homepage_url"]
    )
    val homepageDomain: String? = null,
    @SerializedName(
        value = "canModifyHomepageName",
        alternate = [
            "canEditHomepageName",
            "can_edit_homepage_name",
            "can_modify_homepage_name",
            "homepageNameEditable",
            "homepage_name_editable",
            "canModifyHomepage",
            "canEditHomepage",
            "editable"
        ]
    )
    val canModifyHomepageName: Boolean? = null,
    @SerializedName(
        value = "homepageNameModified",
        alternate = ["homepageModified", "homepageNameEdited", "homepageEdited", "homepage_name_modified", "modified"]
    )
    val homepageNameModified: Boolean? = null,
    @SerializedName(
        value = "homepageNameModifyCount",
        alternate = ["homepageModifyCount", "homepage_name_modify_count", "modifyCount", "modifiedCount"]
    )
    val homepageNameModifyCount: Int? = null,
    @SerializedName(
        value = "homepageNameRemainingModifyCount",
        alternate = [
            "homepageModifyRemainingCount",
            "homepage_name_remaining_modify_count",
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
    val totalShareCount: Long? = null,
    val totalOpenCount: Long? = null,
    val totalPvCount: Long? = null,
    val totalUvCount: Long? = null,
    val totalEffectiveViewCount: Long? = null,
    val totalEffectiveUvCount: Long? = null,
    val webExposureRate: Double? = null,
    val totalAppDownloadCount: Long? = null,
    val totalResourceDownloadCount: Long? = null,
    val shareRecords: List<ShareRecordDto>? = null
)
