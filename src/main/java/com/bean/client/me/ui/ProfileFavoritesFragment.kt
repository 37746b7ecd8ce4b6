package com.bean.client.me.ui

import com.bean.client.deliverables.DeliverableItem

/**
 * True only when both the target type and the ref id are non-null.
 */
private fun DeliverableItem.canRemoveFavorite(): Boolean =
    favoriteTargetType() != null && favoriteTargetRefId() != null
