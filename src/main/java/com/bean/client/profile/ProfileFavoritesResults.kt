/*
 * Request key and bundle key for returning a favorites total count.
 */
package com.bean.client.profile

internal object ProfileFavoritesResults {
    const val REQUEST_KEY = "com.bean.client.profile.FAVORITES_RESULT"
    const val KEY_TOTAL_COUNT = "totalCount"
}
