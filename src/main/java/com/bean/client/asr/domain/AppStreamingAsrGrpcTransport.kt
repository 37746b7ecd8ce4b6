/*
 * Wraps a gRPC ClientMessage outbound stream with an immediate shutdown hook.
 */
package com.bean.client.asr.domain

import io.grpc.stub.StreamObserver
import tellavia.speech.v1.ClientMessage

/** gRPC 连接的底层句柄。 */
interface AppStreamingAsrGrpcTransport {
    val outbound: StreamObserver<ClientMessage>
    fun shutdownNow()
}
