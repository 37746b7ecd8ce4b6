/*
 * Pairs a gRPC channel with the outbound speech stream opened on it; shutdownNow closes the
 * channel at once.
 */
package com.bean.client.asr.domain

import io.grpc.ManagedChannel
import io.grpc.stub.StreamObserver
import tellavia.speech.v1.ClientMessage

internal class OkHttpAppStreamingAsrGrpcTransport(
    private val channel: ManagedChannel,
    override val outbound: StreamObserver<ClientMessage>
) : AppStreamingAsrGrpcTransport {
    override fun shutdownNow() {
        channel.shutdownNow()
    }
}
