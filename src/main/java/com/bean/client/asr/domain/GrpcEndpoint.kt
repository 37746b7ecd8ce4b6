/*
 * Value-compared host, port and TLS flag for one gRPC server address.
 */
package com.bean.client.asr.domain

data class GrpcEndpoint(
    val host: String,
    val port: Int,
    val usesTls: Boolean,
)
