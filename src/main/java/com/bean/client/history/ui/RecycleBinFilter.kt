/*
 * Recycle bin filters, each with an object type; ALL carries null.
 */
package com.bean.client.history.ui

enum class RecycleBinFilter(val objectType: String?) {
    ALL(null),
    AUDIO("AUDIO"),
    DELIVERABLE("DELIVERABLE"),
}
