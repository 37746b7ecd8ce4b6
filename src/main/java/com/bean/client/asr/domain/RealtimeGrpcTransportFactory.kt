/*
 * Abstracts opening a realtime gRPC stream to a host and port, with optional TLS, a metadata
 * interceptor and an observer for server messages.
 */
package com.bean.client.asr.domain

import io.grpc.ClientInterceptor
import io.grpc.stub.StreamObserver
import tellavia.realtime.v1.ServerMessage

interface RealtimeGrpcTransportFactory {
    fun openStream(
        host: String,
        port: Int,
        usesTls: Boolean,
        metadataInterceptor: ClientInterceptor,
        responseObserver: StreamObserver<ServerMessage>,
    ): RealtimeGrpcTransport
}
