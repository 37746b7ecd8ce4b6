/*
 * On reconnect success, requests a Volc upload tagged reconnect_success.
 */
package com.bean.client.voice.ui

fun VoiceViewModel.reportReconnectSuccess() {
    requestVolcUpload("reconnect_success")
}
