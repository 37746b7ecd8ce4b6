/*
 * Holds the homepage setup state read from a remote JSON response: the name, domain, whether the
 * name may be changed, and how many times it has been or still can be changed. Each property
 * accepts several JSON key spellings, so responses that name the same field differently all map
 * into one shape.
 */
package com.bean.client.data.remote.dto

import com.google.gson.annotations.SerializedName

/**
 * Gson reads a property from its primary key or any listed alternate, but writes only the primary
 * key. Every parameter has a default, so Kotlin generates a no-argument constructor, and any key
 * absent from the JSON leaves its property null rather than false or zero.
 */
data class ShareHomepageSetupEntityDto(
    @SerializedName(
        value = "homepageName",
        alternate = ["homepage_name"],
    )
    val homepageName: String? = null,
    @SerializedName(
        value = "homepageDomain",
        alternate = ["homepage_domain", "homepageUrl", "homepageURL", "homepage_url"],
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
            "editable",
        ],
    )
    val canModifyHomepageName: Boolean? = null,
    @SerializedName(
        value = "homepageNameModified",
        alternate = [
            "homepageModified",
            "homepageNameEdited",
            "homepageEdited",
            "homepage_name_modified",
            "modified",
        ],
    )
    val homepageNameModified: Boolean? = null,
    @SerializedName(
        value = "homepageNameModifyCount",
        alternate = [
            "homepageModifyCount",
            "homepage_name_modify_count",
            "modifyCount",
            "modifiedCount",
        ],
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
            "remainingEditCount",
        ],
    )
    val homepageNameRemainingModifyCount: Int? = null,
)
