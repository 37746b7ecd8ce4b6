/*
 * Mode paired with a control action in realtime ASR control calls.
 */
package com.bean.client.asr.api

enum class RealtimeAsrControlMode {
    WARMUP,
    PREVIEW,
    OFF,
}
