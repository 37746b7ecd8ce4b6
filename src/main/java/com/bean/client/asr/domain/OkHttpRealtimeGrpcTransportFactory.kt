/*
 * Opens one realtime recording stream per call on a new OkHttp gRPC channel and returns it as a
 * RealtimeGrpcTransport. It picks TLS or plaintext from usesTls and attaches the metadata
 * interceptor to the stub.
 */
package com.bean.client.asr.domain

import io.grpc.ClientInterceptor
import io.grpc.okhttp.OkHttpChannelBuilder
import io.grpc.stub.StreamObserver
import tellavia.realtime.v1.RealtimeRecordingServiceGrpc
import tellavia.realtime.v1.ServerMessage

object OkHttpRealtimeGrpcTransportFactory : RealtimeGrpcTransportFactory {
    override fun openStream(
        host: String,
        port: Int,
        usesTls: Boolean,
        metadataInterceptor: ClientInterceptor,
        responseObserver: StreamObserver<ServerMessage>
    ): RealtimeGrpcTransport {
        val channelBuilder = OkHttpChannelBuilder.forAddress(host, port)
        if (usesTls) {
            channelBuilder.useTransportSecurity()
        } else {
            channelBuilder.usePlaintext()
        }

        val channel = channelBuilder.build()
        val stub = RealtimeRecordingServiceGrpc
            .newStub(channel)
            .withInterceptors(metadataInterceptor)
        // streamRecording opens the call right away, and server messages flow to responseObserver.
        return OkHttpRealtimeGrpcTransport(
            channel = channel,
            outbound = stub.streamRecording(responseObserver)
        )
    }
}
