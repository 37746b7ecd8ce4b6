package tellavia.speech.v1;

/**
 * Read-only view shared by ServerMessage and its Builder, so the same getters work on a built
 * message or one still being built.
 */
public interface ServerMessageOrBuilder extends
        com.google.protobuf.MessageLiteOrBuilder {

    /**
     * Fields 10 to 15 share one slot, so setting one replaces any other. PAYLOAD_NOT_SET means
     * none is held. A payload getter for a field not held returns that type's default instance, so
     * check this or hasX() before reading.
     */
    ServerMessage.PayloadCase getPayloadCase();

    /**
     * <code>string utterance_id = 1;</code>
     *
     * @return The utteranceId.
     */
    String getUtteranceId();

    /**
     * <code>string utterance_id = 1;</code>
     *
     * @return The bytes for utteranceId.
     */
    com.google.protobuf.ByteString
    getUtteranceIdBytes();

    /**
     * <code>string server_message_id = 2;</code>
     *
     * @return The serverMessageId.
     */
    String getServerMessageId();

    /**
     * <code>string server_message_id = 2;</code>
     *
     * @return The bytes for serverMessageId.
     */
    com.google.protobuf.ByteString
    getServerMessageIdBytes();

    /**
     * <code>int64 server_time_ms = 3;</code>
     *
     * @return The serverTimeMs.
     */
    long getServerTimeMs();

    /**
     * <code>.tellavia.speech.v1.UtteranceReady ready = 10;</code>
     */
    boolean hasReady();

    /**
     * <code>.tellavia.speech.v1.UtteranceReady ready = 10;</code>
     */
    UtteranceReady getReady();

    /**
     * <code>.tellavia.speech.v1.AudioAck audio_ack = 11;</code>
     */
    boolean hasAudioAck();

    /**
     * <code>.tellavia.speech.v1.AudioAck audio_ack = 11;</code>
     */
    AudioAck getAudioAck();

    /**
     * <code>.tellavia.speech.v1.TranscriptPartial transcript_partial = 12;</code>
     */
    boolean hasTranscriptPartial();

    /**
     * <code>.tellavia.speech.v1.TranscriptPartial transcript_partial = 12;</code>
     */
    TranscriptPartial getTranscriptPartial();

    /**
     * <code>.tellavia.speech.v1.TranscriptFinal transcript_final = 13;</code>
     */
    boolean hasTranscriptFinal();

    /**
     * <code>.tellavia.speech.v1.TranscriptFinal transcript_final = 13;</code>
     */
    TranscriptFinal getTranscriptFinal();

    /**
     * <code>.tellavia.speech.v1.UtteranceCompleted completed = 14;</code>
     */
    boolean hasCompleted();

    /**
     * <code>.tellavia.speech.v1.UtteranceCompleted completed = 14;</code>
     */
    UtteranceCompleted getCompleted();

    /**
     * <code>.tellavia.speech.v1.ErrorMessage error = 15;</code>
     */
    boolean hasError();

    /**
     * <code>.tellavia.speech.v1.ErrorMessage error = 15;</code>
     */
    ErrorMessage getError();
}
