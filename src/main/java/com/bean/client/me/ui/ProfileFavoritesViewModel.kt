package com.bean.client.me.ui

import com.bean.client.deliverables.DeliverableItem

fun DeliverableItem.favoriteTargetType(): String? =
    assetType.clean()

fun DeliverableItem.favoriteTargetRefId(): String? =
    assetRefId.clean()

/**
 * Null unless both parts are non-blank after trimming; e.g. type "doc", ref "42" gives "doc#42".
 */
fun favoriteIdentityKey(item: DeliverableItem): String? {
    val targetType = item.favoriteTargetType() ?: return null
    val targetRefId = item.favoriteTargetRefId() ?: return null
    return "$targetType#$targetRefId"
}

private fun String?.clean(): String? =
    this?.trim()?.takeIf { it.isNotEmpty() }
