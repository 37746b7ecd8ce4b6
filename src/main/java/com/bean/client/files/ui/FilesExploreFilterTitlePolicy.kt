/*
 * Picks a type filter's display title, substituting the caller's label whenever the filter is the
 * all-types filter.
 */
package com.bean.client.files.ui

import com.bean.client.files.domain.FilesExploreFilter

object FilesExploreFilterTitlePolicy {
    fun title(
        typeFilter: FilesExploreFilter,
        allTypeTitle: String = "全部类型"
    ): String {
        // Ids match case-insensitively, so "ALL" and "all" are treated the same.
        return if (typeFilter.id.equals(FilesExploreFilter.all.id, ignoreCase = true)) allTypeTitle else typeFilter.title
    }
}
