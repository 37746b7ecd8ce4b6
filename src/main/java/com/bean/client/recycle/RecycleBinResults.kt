/*
 * Shared string keys for a result request and its total-count entry.
 */
package com.bean.client.recycle

object RecycleBinResults {
    const val REQUEST_KEY =
        "com.bean.client.recycle.RESULT"

    const val KEY_TOTAL_COUNT =
        "totalCount"
}
