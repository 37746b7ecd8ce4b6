/*
 * Immutable screen state for the homepage and its share records, with the shown list and the
 * name-edit permission derived from it on each read.
 */
package com.bean.client.me.ui

import com.bean.client.me.domain.ShareHomepageDetail
import com.bean.client.me.domain.ShareRecord

data class MyHomepageUiState(
    val loading: Boolean = true,
    val refreshing: Boolean = false,
    val mutatingShareCode: String? = null,
    val filter: MyHomepageShareFilter = MyHomepageShareFilter.ALL,
    val detail: ShareHomepageDetail? = null,
    val records: List<ShareRecord> = emptyList(),
    val updatingHomepage: Boolean = false,
    val homepageEditConsumedLocally: Boolean = false,
    val errorMessage: String? = null,
    val statusMessage: String? = null,
) {
    /**
     * A record passes when its normalizedSourceType(), uppercased, equals the filter's type, so
     * "pdf" passes PDF.
     */
    val visibleRecords: List<ShareRecord>
        get() = records.filter { record ->
            filter.sourceType == null || record.normalizedSourceType().uppercase() == filter.sourceType
        }

    val canEditHomepageName: Boolean
        get() {
            val currentDetail = detail ?: return false
            // A homepage explicitly not created, with no name and no domain, can't be renamed.
            if (currentDetail.created == false &&
                currentDetail.homepageName.isNullOrBlank() &&
                currentDetail.homepageDomain.isNullOrBlank()
            ) {
                return false
            }
            // Server fields decide when present; otherwise editing is allowed until
            // homepageEditConsumedLocally is true.
            return currentDetail.serverCanEditHomepageName() ?: !homepageEditConsumedLocally
        }
}
