/*
 * Ties a gRPC channel to the realtime recording stream opened on it; shutdownNow tears down the
 * channel.
 */
package com.bean.client.asr.domain

import io.grpc.ManagedChannel
import io.grpc.stub.StreamObserver
import tellavia.realtime.v1.ClientMessage

internal class OkHttpRealtimeGrpcTransport(
    private val channel: ManagedChannel,
    override val outbound: StreamObserver<ClientMessage>
) : RealtimeGrpcTransport {
    override fun shutdownNow() {
        channel.shutdownNow()
    }
}
