/*
 * Opens one speech-recognition stream per call on a new OkHttp gRPC channel. The channel uses TLS
 * or plaintext depending on usesTls, and the stub carries the given metadata interceptor. The
 * returned transport keeps the channel so its owner can shut it down.
 */
package com.bean.client.asr.domain

import io.grpc.ClientInterceptor
import io.grpc.okhttp.OkHttpChannelBuilder
import io.grpc.stub.StreamObserver
import tellavia.speech.v1.ServerMessage
import tellavia.speech.v1.StreamingAsrRecognitionServiceGrpc

object OkHttpAppStreamingAsrGrpcTransportFactory {
    fun openStream(
        host: String,
        port: Int,
        usesTls: Boolean,
        metadataInterceptor: ClientInterceptor,
        responseObserver: StreamObserver<ServerMessage>
    ): AppStreamingAsrGrpcTransport {
        val channelBuilder = OkHttpChannelBuilder.forAddress(host, port)
        if (usesTls) {
            channelBuilder.useTransportSecurity()
        } else {
            channelBuilder.usePlaintext()
        }

        val channel = channelBuilder.build()
        val stub = StreamingAsrRecognitionServiceGrpc
            .newStub(channel)
            .withInterceptors(metadataInterceptor)
        // streamRecognition starts the call now; server replies arrive on responseObserver.
        return OkHttpAppStreamingAsrGrpcTransport(
            channel = channel,
            outbound = stub.streamRecognition(responseObserver)
        )
    }
}
