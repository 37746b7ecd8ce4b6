/*
 * Three-level rating of network quality: good, weak or offline.
 */
package com.bean.client.upload.infra

enum class RecordingNetworkQuality {
    GOOD,
    WEAK,
    OFFLINE,
}
