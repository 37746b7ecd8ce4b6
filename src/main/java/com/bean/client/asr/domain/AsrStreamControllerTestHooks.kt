package com.bean.client.asr.domain

/** Lets unit tests substitute the gRPC transport factory. */
object AsrStreamControllerTestHooks {
    /**
     * Volatile so a factory set by a test is visible across threads.
     */
    @Volatile
    var transportFactory: RealtimeGrpcTransportFactory? = null

    fun reset() {
        transportFactory = null
    }
}
