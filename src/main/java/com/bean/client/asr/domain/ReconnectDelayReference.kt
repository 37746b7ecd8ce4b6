/*
 * Wraps the controller's reconnectDelayMs as a one-argument function. Invoke casts the stored
 * receiver back to the controller and passes its Int argument through unchanged, returning the
 * Long delay.
 */
package com.bean.client.asr.domain

import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * Function reference to [AsrStreamController.reconnectDelayMs], used by the finish coordinator.
 */
private class ReconnectDelayReference(receiver: AsrStreamController) :
    FunctionReferenceImpl(
        1,
        receiver,
        AsrStreamController::class.java,
        "reconnectDelayMs",
        "reconnectDelayMs(I)J",
        0,
    ),
    Function1<Int, Long> {
    override fun invoke(p1: Int): Long = (receiver as AsrStreamController).reconnectDelayMs(p1)
}
