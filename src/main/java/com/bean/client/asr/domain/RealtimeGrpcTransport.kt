/*
 * Models the realtime gRPC link as an outbound message stream plus an immediate shutdown.
 */
package com.bean.client.asr.domain

import io.grpc.stub.StreamObserver
import tellavia.realtime.v1.ClientMessage

/**
 * ASR realtime gRPC transport abstraction.
 */
interface RealtimeGrpcTransport {
    val outbound: io.grpc.stub.StreamObserver<ClientMessage>

    fun shutdownNow()
}
