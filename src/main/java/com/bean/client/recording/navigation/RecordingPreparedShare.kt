/*
 * Holds a prepared share for a recording: the required URL plus optional code, outer and clipboard
 * text, card details, password and download settings, homepage name and deliverable id.
 */
package com.bean.client.recording.navigation

data class RecordingPreparedShare(
    val shareCode: String = "",
    val shareUrl: String,
    val outerText: String = "",
    val clipboardPayloadType: String = "",
    val clipboardPayloadText: String = "",
    val cardTitle: String = "",
    val cardDescription: String = "",
    val cardThumbUrl: String? = null,
    val passwordMode: String? = null,
    val password: String? = null,
    val allowDownload: Boolean? = null,
    val homepageName: String? = null,
    val deliverableId: String? = null,
)
