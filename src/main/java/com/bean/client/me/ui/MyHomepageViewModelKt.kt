/*
 * Derives the server's rename permission from the first non-null field in priority order, or null
 * if none is set. For example, a remaining count of 0 gives false.
 */
@file:JvmName("MyHomepageViewModelKt")

package com.bean.client.me.ui

import com.bean.client.me.domain.ShareHomepageDetail

internal fun ShareHomepageDetail.serverCanEditHomepageName(): Boolean? = when {
    homepageNameRemainingModifyCount != null -> homepageNameRemainingModifyCount > 0
    canModifyHomepageName != null -> canModifyHomepageName
    homepageNameModified != null -> !homepageNameModified
    homepageNameModifyCount != null -> homepageNameModifyCount < 1
    else -> null
}
