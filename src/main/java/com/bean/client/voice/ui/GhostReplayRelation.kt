/*
 * Three outcomes when relating a replay: continuation, older or duplicate, unrelated.
 */
package com.bean.client.voice.ui

enum class GhostReplayRelation {
    CONTINUATION,
    OLDER_OR_DUPLICATE,
    UNRELATED
}
