/*
 * Reply to a password check on a share, with every field optional.
 */
package com.bean.client.recording.share

data class RecordingSharePasswordEnsure(
    val passwordMode: String? = null,
    val passwordStatus: String? = null,
    val password: String? = null,
)
