/*
 * Start or stop action carried by realtime ASR control calls.
 */
package com.bean.client.asr.api

enum class RealtimeAsrControlAction {
    START,
    STOP,
}
