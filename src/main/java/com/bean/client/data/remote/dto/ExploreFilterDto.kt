/*
 * Holds one explore filter option parsed from server JSON by Gson, covering id, title, scene
 * grouping, asset and card type, a template reference and selection state.
 */
package com.bean.client.data.remote.dto

import com.google.gson.annotations.SerializedName

/**
 * Gson fills each annotated property from its main key or any alternate, so key or name still
 * populate id or title; if several appear, the last one read wins. Unannotated properties like
 * cardType match only their exact key, and absent keys stay null.
 */
data class ExploreFilterDto(
    @SerializedName(value = "id", alternate = ["key", "code"])
    val id: String?,
    @SerializedName(value = "title", alternate = ["name"])
    val title: String?,
    @SerializedName(value = "sceneId", alternate = ["bizSceneId", "sceneCode", "bizSceneCode"])
    val sceneId: String? = null,
    @SerializedName(value = "sceneGroupId", alternate = ["sceneGroupID", "groupId"])
    val sceneGroupId: Int? = null,
    val sceneItemId: Int? = null,
    @SerializedName(value = "virtualAll", alternate = ["isVirtualAll"])
    val virtualAll: Boolean? = null,
    val assetType: String? = null,
    val cardType: String?,
    @SerializedName(
        value = "templateId",
        alternate = [
            "pageTemplateId",
            "selectedPageId",
            "selectedPageTemplateId",
            "styleId",
            "styleTemplateId",
            "h5PageTemplateId",
            "h5TemplateId",
        ],
    )
    val templateId: Long? = null,
    @SerializedName(
        value = "templateCode",
        alternate = ["pageTemplateCode", "styleCode", "h5TemplateCode"],
    )
    val templateCode: String? = null,
    @SerializedName(
        value = "templateName",
        alternate = [
            "templateTitle",
            "pageTemplateName",
            "pageTemplateTitle",
            "styleName",
            "styleTitle",
            "h5TemplateName",
        ],
    )
    val templateName: String? = null,
    @SerializedName(
        value = "selected",
        alternate = ["isSelected"],
    )
    val selected: Boolean?,
)
