/*
 * The two places a recycle bin back press can lead.
 */
package com.bean.client.history.ui

enum class RecycleBinBackTarget {
    PreviousDestination,
    MainHome,
}
