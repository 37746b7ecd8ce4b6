/*
 * Wraps the controller's grpcDiagnosticContext as a zero-argument function. Each invoke casts the
 * stored receiver back and calls the method again, so the text is produced at call time.
 */
package com.bean.client.asr.domain

import kotlin.jvm.internal.FunctionReferenceImpl

internal class SendAudioDiagnosticContext(
    receiver: AsrStreamController,
) : FunctionReferenceImpl(
        0,
        receiver,
        AsrStreamController::class.java,
        "grpcDiagnosticContext",
        "grpcDiagnosticContext()Ljava/lang/String;",
        0,
    ),
    Function0<String> {
    override fun invoke(): String = (receiver as AsrStreamController).grpcDiagnosticContext()
}
