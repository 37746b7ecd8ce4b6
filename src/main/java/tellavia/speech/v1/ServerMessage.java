package tellavia.speech.v1;

import com.google.protobuf.GeneratedMessageLite;

import java.io.IOException;
import java.io.InputStream;

public final class ServerMessage extends
        GeneratedMessageLite<ServerMessage, ServerMessage.Builder> implements
        ServerMessageOrBuilder {
    private ServerMessage() {
        utteranceId_ = "";
        serverMessageId_ = "";
    }

    private int payloadCase_ = 0;
    private Object payload_;

    public enum PayloadCase {
        READY(10),
        AUDIO_ACK(11),
        TRANSCRIPT_PARTIAL(12),
        TRANSCRIPT_FINAL(13),
        COMPLETED(14),
        ERROR(15),
        PAYLOAD_NOT_SET(0);
        private final int value;

        private PayloadCase(int value) {
            this.value = value;
        }

        /**
         * @param value The number of the enum to look for.
         * @return The enum associated with the given number.
         * @deprecated Use {@link #forNumber(int)} instead.
         */
        @Deprecated
        public static PayloadCase valueOf(int value) {
            return forNumber(value);
        }

        public static PayloadCase forNumber(int value) {
            switch (value) {
                case 10:
                    return READY;
                case 11:
                    return AUDIO_ACK;
                case 12:
                    return TRANSCRIPT_PARTIAL;
                case 13:
                    return TRANSCRIPT_FINAL;
                case 14:
                    return COMPLETED;
                case 15:
                    return ERROR;
                case 0:
                    return PAYLOAD_NOT_SET;
                default:
                    return null;
            }
        }

        public int getNumber() {
            return this.value;
        }
    }


    public PayloadCase getPayloadCase() {
        return PayloadCase.forNumber(payloadCase_);
    }

    private void clearPayload() {
        payloadCase_ = 0;
        payload_ = null;
    }

    public static final int UTTERANCE_ID_FIELD_NUMBER = 1;
    private String utteranceId_;

    /**
     * <code>string utterance_id = 1;</code>
     *
     * @return The utteranceId.
     */
    @Override
    public String getUtteranceId() {
        return utteranceId_;
    }

    /**
     * <code>string utterance_id = 1;</code>
     *
     * @return The bytes for utteranceId.
     */
    @Override
    public com.google.protobuf.ByteString
    getUtteranceIdBytes() {
        return com.google.protobuf.ByteString.copyFromUtf8(utteranceId_);
    }

    /**
     * <code>string utterance_id = 1;</code>
     *
     * @param value The utteranceId to set.
     */
    private void setUtteranceId(
            String value) {
        value.getClass();
        this.utteranceId_ = value;
    }

    /**
     * <code>string utterance_id = 1;</code>
     */
    private void clearUtteranceId() {

        utteranceId_ = getDefaultInstance().getUtteranceId();
    }

    /**
     * <code>string utterance_id = 1;</code>
     *
     * @param value The bytes for utteranceId to set.
     */
    private void setUtteranceIdBytes(
            com.google.protobuf.ByteString value) {
        checkByteStringIsUtf8(value);
        utteranceId_ = value.toStringUtf8();

    }

    public static final int SERVER_MESSAGE_ID_FIELD_NUMBER = 2;
    private String serverMessageId_;

    /**
     * <code>string server_message_id = 2;</code>
     *
     * @return The serverMessageId.
     */
    @Override
    public String getServerMessageId() {
        return serverMessageId_;
    }

    /**
     * <code>string server_message_id = 2;</code>
     *
     * @return The bytes for serverMessageId.
     */
    @Override
    public com.google.protobuf.ByteString
    getServerMessageIdBytes() {
        return com.google.protobuf.ByteString.copyFromUtf8(serverMessageId_);
    }

    /**
     * <code>string server_message_id = 2;</code>
     *
     * @param value The serverMessageId to set.
     */
    private void setServerMessageId(
            String value) {
        value.getClass();

        serverMessageId_ = value;
    }

    /**
     * <code>string server_message_id = 2;</code>
     */
    private void clearServerMessageId() {

        serverMessageId_ = getDefaultInstance().getServerMessageId();
    }

    /**
     * <code>string server_message_id = 2;</code>
     *
     * @param value The bytes for serverMessageId to set.
     */
    private void setServerMessageIdBytes(
            com.google.protobuf.ByteString value) {
        checkByteStringIsUtf8(value);
        serverMessageId_ = value.toStringUtf8();

    }

    public static final int SERVER_TIME_MS_FIELD_NUMBER = 3;
    private long serverTimeMs_;

    /**
     * <code>int64 server_time_ms = 3;</code>
     *
     * @return The serverTimeMs.
     */
    @Override
    public long getServerTimeMs() {
        return serverTimeMs_;
    }

    /**
     * <code>int64 server_time_ms = 3;</code>
     *
     * @param value The serverTimeMs to set.
     */
    private void setServerTimeMs(long value) {

        serverTimeMs_ = value;
    }

    /**
     * <code>int64 server_time_ms = 3;</code>
     */
    private void clearServerTimeMs() {

        serverTimeMs_ = 0L;
    }

    public static final int READY_FIELD_NUMBER = 10;

    /**
     * <code>.tellavia.speech.v1.UtteranceReady ready = 10;</code>
     */
    @Override
    public boolean hasReady() {
        return payloadCase_ == 10;
    }

    /**
     * <code>.tellavia.speech.v1.UtteranceReady ready = 10;</code>
     */
    @Override
    public UtteranceReady getReady() {
        if (payloadCase_ == 10) {
            return (UtteranceReady) payload_;
        }
        return UtteranceReady.getDefaultInstance();
    }

    /**
     * <code>.tellavia.speech.v1.UtteranceReady ready = 10;</code>
     */
    private void setReady(UtteranceReady value) {
        value.getClass();
        payload_ = value;
        payloadCase_ = 10;
    }

    /**
     * <code>.tellavia.speech.v1.UtteranceReady ready = 10;</code>
     */
    private void mergeReady(UtteranceReady value) {
        value.getClass();
        if (payloadCase_ == 10 &&
                payload_ != UtteranceReady.getDefaultInstance()) {
            payload_ = UtteranceReady.newBuilder((UtteranceReady) payload_)
                    .mergeFrom(value).buildPartial();
        } else {
            payload_ = value;
        }
        payloadCase_ = 10;
    }

    /**
     * <code>.tellavia.speech.v1.UtteranceReady ready = 10;</code>
     */
    private void clearReady() {
        if (payloadCase_ == 10) {
            payloadCase_ = 0;
            payload_ = null;
        }
    }

    public static final int AUDIO_ACK_FIELD_NUMBER = 11;

    /**
     * <code>.tellavia.speech.v1.AudioAck audio_ack = 11;</code>
     */
    @Override
    public boolean hasAudioAck() {
        return payloadCase_ == 11;
    }

    /**
     * <code>.tellavia.speech.v1.AudioAck audio_ack = 11;</code>
     */
    @Override
    public AudioAck getAudioAck() {
        if (payloadCase_ == 11) {
            return (AudioAck) payload_;
        }
        return AudioAck.getDefaultInstance();
    }

    /**
     * <code>.tellavia.speech.v1.AudioAck audio_ack = 11;</code>
     */
    private void setAudioAck(AudioAck value) {
        value.getClass();
        payload_ = value;
        payloadCase_ = 11;
    }

    /**
     * <code>.tellavia.speech.v1.AudioAck audio_ack = 11;</code>
     */
    private void mergeAudioAck(AudioAck value) {
        value.getClass();
        if (payloadCase_ == 11 &&
                payload_ != AudioAck.getDefaultInstance()) {
            payload_ = AudioAck.newBuilder((AudioAck) payload_)
                    .mergeFrom(value).buildPartial();
        } else {
            payload_ = value;
        }
        payloadCase_ = 11;
    }

    /**
     * <code>.tellavia.speech.v1.AudioAck audio_ack = 11;</code>
     */
    private void clearAudioAck() {
        if (payloadCase_ == 11) {
            payloadCase_ = 0;
            payload_ = null;
        }
    }

    public static final int TRANSCRIPT_PARTIAL_FIELD_NUMBER = 12;

    /**
     * <code>.tellavia.speech.v1.TranscriptPartial transcript_partial = 12;</code>
     */
    @Override
    public boolean hasTranscriptPartial() {
        return payloadCase_ == 12;
    }

    /**
     * <code>.tellavia.speech.v1.TranscriptPartial transcript_partial = 12;</code>
     */
    @Override
    public TranscriptPartial getTranscriptPartial() {
        if (payloadCase_ == 12) {
            return (TranscriptPartial) payload_;
        }
        return TranscriptPartial.getDefaultInstance();
    }

    /**
     * <code>.tellavia.speech.v1.TranscriptPartial transcript_partial = 12;</code>
     */
    private void setTranscriptPartial(TranscriptPartial value) {
        value.getClass();
        payload_ = value;
        payloadCase_ = 12;
    }

    /**
     * <code>.tellavia.speech.v1.TranscriptPartial transcript_partial = 12;</code>
     */
    private void mergeTranscriptPartial(TranscriptPartial value) {
        value.getClass();
        if (payloadCase_ == 12 &&
                payload_ != TranscriptPartial.getDefaultInstance()) {
            payload_ = TranscriptPartial.newBuilder((TranscriptPartial) payload_)
                    .mergeFrom(value).buildPartial();
        } else {
            payload_ = value;
        }
        payloadCase_ = 12;
    }

    /**
     * <code>.tellavia.speech.v1.TranscriptPartial transcript_partial = 12;</code>
     */
    private void clearTranscriptPartial() {
        if (payloadCase_ == 12) {
            payloadCase_ = 0;
            payload_ = null;
        }
    }

    public static final int TRANSCRIPT_FINAL_FIELD_NUMBER = 13;

    /**
     * <code>.tellavia.speech.v1.TranscriptFinal transcript_final = 13;</code>
     */
    @Override
    public boolean hasTranscriptFinal() {
        return payloadCase_ == 13;
    }

    /**
     * <code>.tellavia.speech.v1.TranscriptFinal transcript_final = 13;</code>
     */
    @Override
    public TranscriptFinal getTranscriptFinal() {
        if (payloadCase_ == 13) {
            return (TranscriptFinal) payload_;
        }
        return TranscriptFinal.getDefaultInstance();
    }

    /**
     * <code>.tellavia.speech.v1.TranscriptFinal transcript_final = 13;</code>
     */
    private void setTranscriptFinal(TranscriptFinal value) {
        value.getClass();
        payload_ = value;
        payloadCase_ = 13;
    }

    /**
     * <code>.tellavia.speech.v1.TranscriptFinal transcript_final = 13;</code>
     */
    private void mergeTranscriptFinal(TranscriptFinal value) {
        value.getClass();
        if (payloadCase_ == 13 &&
                payload_ != TranscriptFinal.getDefaultInstance()) {
            payload_ = TranscriptFinal.newBuilder((TranscriptFinal) payload_)
                    .mergeFrom(value).buildPartial();
        } else {
            payload_ = value;
        }
        payloadCase_ = 13;
    }

    /**
     * <code>.tellavia.speech.v1.TranscriptFinal transcript_final = 13;</code>
     */
    private void clearTranscriptFinal() {
        if (payloadCase_ == 13) {
            payloadCase_ = 0;
            payload_ = null;
        }
    }

    public static final int COMPLETED_FIELD_NUMBER = 14;

    /**
     * <code>.tellavia.speech.v1.UtteranceCompleted completed = 14;</code>
     */
    @Override
    public boolean hasCompleted() {
        return payloadCase_ == 14;
    }

    /**
     * <code>.tellavia.speech.v1.UtteranceCompleted completed = 14;</code>
     */
    @Override
    public UtteranceCompleted getCompleted() {
        if (payloadCase_ == 14) {
            return (UtteranceCompleted) payload_;
        }
        return UtteranceCompleted.getDefaultInstance();
    }

    /**
     * <code>.tellavia.speech.v1.UtteranceCompleted completed = 14;</code>
     */
    private void setCompleted(UtteranceCompleted value) {
        value.getClass();
        payload_ = value;
        payloadCase_ = 14;
    }

    /**
     * <code>.tellavia.speech.v1.UtteranceCompleted completed = 14;</code>
     */
    private void mergeCompleted(UtteranceCompleted value) {
        value.getClass();
        if (payloadCase_ == 14 &&
                payload_ != UtteranceCompleted.getDefaultInstance()) {
            payload_ = UtteranceCompleted.newBuilder((UtteranceCompleted) payload_)
                    .mergeFrom(value).buildPartial();
        } else {
            payload_ = value;
        }
        payloadCase_ = 14;
    }

    /**
     * <code>.tellavia.speech.v1.UtteranceCompleted completed = 14;</code>
     */
    private void clearCompleted() {
        if (payloadCase_ == 14) {
            payloadCase_ = 0;
            payload_ = null;
        }
    }

    public static final int ERROR_FIELD_NUMBER = 15;

    /**
     * <code>.tellavia.speech.v1.ErrorMessage error = 15;</code>
     */
    @Override
    public boolean hasError() {
        return payloadCase_ == 15;
    }

    /**
     * <code>.tellavia.speech.v1.ErrorMessage error = 15;</code>
     */
    @Override
    public ErrorMessage getError() {
        if (payloadCase_ == 15) {
            return (ErrorMessage) payload_;
        }
        return ErrorMessage.getDefaultInstance();
    }

    /**
     * <code>.tellavia.speech.v1.ErrorMessage error = 15;</code>
     */
    private void setError(ErrorMessage value) {
        value.getClass();
        payload_ = value;
        payloadCase_ = 15;
    }

    /**
     * <code>.tellavia.speech.v1.ErrorMessage error = 15;</code>
     */
    private void mergeError(ErrorMessage value) {
        value.getClass();
        if (payloadCase_ == 15 &&
                payload_ != ErrorMessage.getDefaultInstance()) {
            payload_ = ErrorMessage.newBuilder((ErrorMessage) payload_)
                    .mergeFrom(value).buildPartial();
        } else {
            payload_ = value;
        }
        payloadCase_ = 15;
    }

    /**
     * <code>.tellavia.speech.v1.ErrorMessage error = 15;</code>
     */
    private void clearError() {
        if (payloadCase_ == 15) {
            payloadCase_ = 0;
            payload_ = null;
        }
    }

    public static ServerMessage parseFrom(
            java.nio.ByteBuffer data)
            throws com.google.protobuf.InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(
                DEFAULT_INSTANCE, data);
    }

    public static ServerMessage parseFrom(
            java.nio.ByteBuffer data,
            com.google.protobuf.ExtensionRegistryLite extensionRegistry)
            throws com.google.protobuf.InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(
                DEFAULT_INSTANCE, data, extensionRegistry);
    }

    public static ServerMessage parseFrom(
            com.google.protobuf.ByteString data)
            throws com.google.protobuf.InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(
                DEFAULT_INSTANCE, data);
    }

    public static ServerMessage parseFrom(
            com.google.protobuf.ByteString data,
            com.google.protobuf.ExtensionRegistryLite extensionRegistry)
            throws com.google.protobuf.InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(
                DEFAULT_INSTANCE, data, extensionRegistry);
    }

    public static ServerMessage parseFrom(
            byte[] data)
            throws com.google.protobuf.InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(
                DEFAULT_INSTANCE, data);
    }

    public static ServerMessage parseFrom(
            byte[] data,
            com.google.protobuf.ExtensionRegistryLite extensionRegistry)
            throws com.google.protobuf.InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(
                DEFAULT_INSTANCE, data, extensionRegistry);
    }

    public static ServerMessage parseFrom(
            InputStream input)
            throws IOException {
        return GeneratedMessageLite.parseFrom(
                DEFAULT_INSTANCE, input);
    }

    public static ServerMessage parseFrom(
            InputStream input,
            com.google.protobuf.ExtensionRegistryLite extensionRegistry)
            throws IOException {
        return GeneratedMessageLite.parseFrom(
                DEFAULT_INSTANCE, input, extensionRegistry);
    }

    public static ServerMessage parseDelimitedFrom(InputStream input)
            throws IOException {
        return parseDelimitedFrom(DEFAULT_INSTANCE, input);
    }

    public static ServerMessage parseDelimitedFrom(
            InputStream input,
            com.google.protobuf.ExtensionRegistryLite extensionRegistry)
            throws IOException {
        return parseDelimitedFrom(
                DEFAULT_INSTANCE, input, extensionRegistry);
    }

    public static ServerMessage parseFrom(
            com.google.protobuf.CodedInputStream input)
            throws IOException {
        return GeneratedMessageLite.parseFrom(
                DEFAULT_INSTANCE, input);
    }

    public static ServerMessage parseFrom(
            com.google.protobuf.CodedInputStream input,
            com.google.protobuf.ExtensionRegistryLite extensionRegistry)
            throws IOException {
        return GeneratedMessageLite.parseFrom(
                DEFAULT_INSTANCE, input, extensionRegistry);
    }

    public static Builder newBuilder() {
        return DEFAULT_INSTANCE.createBuilder();
    }

    public static Builder newBuilder(ServerMessage prototype) {
        return DEFAULT_INSTANCE.createBuilder(prototype);
    }

    @Override
    protected final Object dynamicMethod(
            MethodToInvoke method,
            Object arg0, Object arg1) {
        switch (method) {
            case NEW_MUTABLE_INSTANCE: {
                return new ServerMessage();
            }
            case NEW_BUILDER: {
                return new Builder();
            }
            case BUILD_MESSAGE_INFO: {
                Object[] objects = new Object[]{
                        "payload_",
                        "payloadCase_",
                        "utteranceId_",
                        "serverMessageId_",
                        "serverTimeMs_",
                        UtteranceReady.class,
                        AudioAck.class,
                        TranscriptPartial.class,
                        TranscriptFinal.class,
                        UtteranceCompleted.class,
                        ErrorMessage.class,
                };
                String info =
                        "\u0000\t\u0001\u0000\u0001\u000f\t\u0000\u0000\u0000\u0001\u0208\u0002\u0208\u0003\u0002\n<" +
                                "\u0000\u000b<\u0000\f<\u0000\r<\u0000\u000e<\u0000\u000f<\u0000";
                return newMessageInfo(DEFAULT_INSTANCE, info, objects);
            }
            case GET_DEFAULT_INSTANCE: {
                return DEFAULT_INSTANCE;
            }
            case GET_PARSER: {
                com.google.protobuf.Parser<ServerMessage> parser = PARSER;
                if (parser == null) {
                    synchronized (ServerMessage.class) {
                        parser = PARSER;
                        if (parser == null) {
                            parser =
                                    new DefaultInstanceBasedParser<ServerMessage>(
                                            DEFAULT_INSTANCE);
                            PARSER = parser;
                        }
                    }
                }
                return parser;
            }
            case GET_MEMOIZED_IS_INITIALIZED: {
                return (byte) 1;
            }
            case SET_MEMOIZED_IS_INITIALIZED: {
                return null;
            }
        }
        throw new UnsupportedOperationException();
    }


    private static final ServerMessage DEFAULT_INSTANCE;

    static {
        ServerMessage defaultInstance = new ServerMessage();
        DEFAULT_INSTANCE = defaultInstance;
        GeneratedMessageLite.registerDefaultInstance(
                ServerMessage.class, defaultInstance);
    }

    public static ServerMessage getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    private static volatile com.google.protobuf.Parser<ServerMessage> PARSER;

    public static com.google.protobuf.Parser<ServerMessage> parser() {
        return DEFAULT_INSTANCE.getParserForType();
    }

    /**
     * Protobuf type {@code tellavia.speech.v1.ServerMessage}
     */
    public static final class Builder extends
            GeneratedMessageLite.Builder<
                    ServerMessage, Builder> implements
            ServerMessageOrBuilder {
        private Builder() {
            super(DEFAULT_INSTANCE);
        }


        @Override
        public PayloadCase getPayloadCase() {
            return instance.getPayloadCase();
        }

        public Builder clearPayload() {
            copyOnWrite();
            instance.clearPayload();
            return this;
        }


        /**
         * <code>string utterance_id = 1;</code>
         *
         * @return The utteranceId.
         */
        @Override
        public String getUtteranceId() {
            return instance.getUtteranceId();
        }

        /**
         * <code>string utterance_id = 1;</code>
         *
         * @return The bytes for utteranceId.
         */
        @Override
        public com.google.protobuf.ByteString
        getUtteranceIdBytes() {
            return instance.getUtteranceIdBytes();
        }

        /**
         * <code>string utterance_id = 1;</code>
         *
         * @param value The utteranceId to set.
         */
        public Builder setUtteranceId(
                String value) {
            copyOnWrite();
            instance.setUtteranceId(value);
            return this;
        }

        /**
         * <code>string utterance_id = 1;</code>
         */
        public Builder clearUtteranceId() {
            copyOnWrite();
            instance.clearUtteranceId();
            return this;
        }

        /**
         * <code>string utterance_id = 1;</code>
         *
         * @param value The bytes for utteranceId to set.
         */
        public Builder setUtteranceIdBytes(
                com.google.protobuf.ByteString value) {
            copyOnWrite();
            instance.setUtteranceIdBytes(value);
            return this;
        }

        /**
         * <code>string server_message_id = 2;</code>
         * @return The serverMessageId.
         */
        @Override
        public String getServerMessageId() {
            return instance.getServerMessageId();
        }
        /**
         * <code>string server_message_id = 2;</code>
         * @return The bytes for serverMessageId.
         */
        @Override
        public com.google.protobuf.ByteString
        getServerMessageIdBytes() {
            return instance.getServerMessageIdBytes();
        }
        /**
         * <code>string server_message_id = 2;</code>
         * @param value The serverMessageId to set.
         */
        public Builder setServerMessageId(
                String value) {
            copyOnWrite();
            instance.setServerMessageId(value);
            return this;
        }
        /**
         * <code>string server_message_id = 2;</code>
         * @return This builder for chaining.
         */
        public Builder clearServerMessageId() {
            copyOnWrite();
            instance.clearServerMessageId();
            return this;
        }
        /**
         * <code>string server_message_id = 2;</code>
         * @param value The bytes for serverMessageId to set.
         * @return This builder for chaining.
         */
        public Builder setServerMessageIdBytes(
                com.google.protobuf.ByteString value) {
            copyOnWrite();
            instance.setServerMessageIdBytes(value);
            return this;
        }

        /**
         * <code>int64 server_time_ms = 3;</code>
         * @return The serverTimeMs.
         */
        @Override
        public long getServerTimeMs() {
            return instance.getServerTimeMs();
        }
        /**
         * <code>int64 server_time_ms = 3;</code>
         * @param value The serverTimeMs to set.
         */
        public Builder setServerTimeMs(long value) {
            copyOnWrite();
            instance.setServerTimeMs(value);
            return this;
        }
        /**
         * <code>int64 server_time_ms = 3;</code>
         * @return This builder for chaining.
         */
        public Builder clearServerTimeMs() {
            copyOnWrite();
            instance.clearServerTimeMs();
            return this;
        }

        /**
         * <code>.tellavia.speech.v1.UtteranceReady ready = 10;</code>
         */
        @Override
        public boolean hasReady() {
            return instance.hasReady();
        }
        /**
         * <code>.tellavia.speech.v1.UtteranceReady ready = 10;</code>
         */
        @Override
        public UtteranceReady getReady() {
            return instance.getReady();
        }
        /**
         * <code>.tellavia.speech.v1.UtteranceReady ready = 10;</code>
         */
        public Builder setReady(UtteranceReady value) {
            copyOnWrite();
            instance.setReady(value);
            return this;
        }
        /**
         * <code>.tellavia.speech.v1.UtteranceReady ready = 10;</code>
         */
        public Builder setReady(
                UtteranceReady.Builder builderForValue) {
            copyOnWrite();
            instance.setReady(builderForValue.build());
            return this;
        }
        /**
         * <code>.tellavia.speech.v1.UtteranceReady ready = 10;</code>
         */
        public Builder mergeReady(UtteranceReady value) {
            copyOnWrite();
            instance.mergeReady(value);
            return this;
        }
        /**
         * <code>.tellavia.speech.v1.UtteranceReady ready = 10;</code>
         */
        public Builder clearReady() {
            copyOnWrite();
            instance.clearReady();
            return this;
        }

        /**
         * <code>.tellavia.speech.v1.AudioAck audio_ack = 11;</code>
         */
        @Override
        public boolean hasAudioAck() {
            return instance.hasAudioAck();
        }
        /**
         * <code>.tellavia.speech.v1.AudioAck audio_ack = 11;</code>
         */
        @Override
        public AudioAck getAudioAck() {
            return instance.getAudioAck();
        }
        /**
         * <code>.tellavia.speech.v1.AudioAck audio_ack = 11;</code>
         */
        public Builder setAudioAck(AudioAck value) {
            copyOnWrite();
            instance.setAudioAck(value);
            return this;
        }
        /**
         * <code>.tellavia.speech.v1.AudioAck audio_ack = 11;</code>
         */
        public Builder setAudioAck(
                AudioAck.Builder builderForValue) {
            copyOnWrite();
            instance.setAudioAck(builderForValue.build());
            return this;
        }
        /**
         * <code>.tellavia.speech.v1.AudioAck audio_ack = 11;</code>
         */
        public Builder mergeAudioAck(AudioAck value) {
            copyOnWrite();
            instance.mergeAudioAck(value);
            return this;
        }
        /**
         * <code>.tellavia.speech.v1.AudioAck audio_ack = 11;</code>
         */
        public Builder clearAudioAck() {
            copyOnWrite();
            instance.clearAudioAck();
            return this;
        }

        /**
         * <code>.tellavia.speech.v1.TranscriptPartial transcript_partial = 12;</code>
         */
        @Override
        public boolean hasTranscriptPartial() {
            return instance.hasTranscriptPartial();
        }
        /**
         * <code>.tellavia.speech.v1.TranscriptPartial transcript_partial = 12;</code>
         */
        @Override
        public TranscriptPartial getTranscriptPartial() {
            return instance.getTranscriptPartial();
        }
        /**
         * <code>.tellavia.speech.v1.TranscriptPartial transcript_partial = 12;</code>
         */
        public Builder setTranscriptPartial(TranscriptPartial value) {
            copyOnWrite();
            instance.setTranscriptPartial(value);
            return this;
        }
        /**
         * <code>.tellavia.speech.v1.TranscriptPartial transcript_partial = 12;</code>
         */
        public Builder setTranscriptPartial(
                TranscriptPartial.Builder builderForValue) {
            copyOnWrite();
            instance.setTranscriptPartial(builderForValue.build());
            return this;
        }
        /**
         * <code>.tellavia.speech.v1.TranscriptPartial transcript_partial = 12;</code>
         */
        public Builder mergeTranscriptPartial(TranscriptPartial value) {
            copyOnWrite();
            instance.mergeTranscriptPartial(value);
            return this;
        }
        /**
         * <code>.tellavia.speech.v1.TranscriptPartial transcript_partial = 12;</code>
         */
        public Builder clearTranscriptPartial() {
            copyOnWrite();
            instance.clearTranscriptPartial();
            return this;
        }

        /**
         * <code>.tellavia.speech.v1.TranscriptFinal transcript_final = 13;</code>
         */
        @Override
        public boolean hasTranscriptFinal() {
            return instance.hasTranscriptFinal();
        }
        /**
         * <code>.tellavia.speech.v1.TranscriptFinal transcript_final = 13;</code>
         */
        @Override
        public TranscriptFinal getTranscriptFinal() {
            return instance.getTranscriptFinal();
        }
        /**
         * <code>.tellavia.speech.v1.TranscriptFinal transcript_final = 13;</code>
         */
        public Builder setTranscriptFinal(TranscriptFinal value) {
            copyOnWrite();
            instance.setTranscriptFinal(value);
            return this;
        }
        /**
         * <code>.tellavia.speech.v1.TranscriptFinal transcript_final = 13;</code>
         */
        public Builder setTranscriptFinal(
                TranscriptFinal.Builder builderForValue) {
            copyOnWrite();
            instance.setTranscriptFinal(builderForValue.build());
            return this;
        }
        /**
         * <code>.tellavia.speech.v1.TranscriptFinal transcript_final = 13;</code>
         */
        public Builder mergeTranscriptFinal(TranscriptFinal value) {
            copyOnWrite();
            instance.mergeTranscriptFinal(value);
            return this;
        }
        /**
         * <code>.tellavia.speech.v1.TranscriptFinal transcript_final = 13;</code>
         */
        public Builder clearTranscriptFinal() {
            copyOnWrite();
            instance.clearTranscriptFinal();
            return this;
        }

        /**
         * <code>.tellavia.speech.v1.UtteranceCompleted completed = 14;</code>
         */
        @Override
        public boolean hasCompleted() {
            return instance.hasCompleted();
        }
        /**
         * <code>.tellavia.speech.v1.UtteranceCompleted completed = 14;</code>
         */
        @Override
        public UtteranceCompleted getCompleted() {
            return instance.getCompleted();
        }
        /**
         * <code>.tellavia.speech.v1.UtteranceCompleted completed = 14;</code>
         */
        public Builder setCompleted(UtteranceCompleted value) {
            copyOnWrite();
            instance.setCompleted(value);
            return this;
        }
        /**
         * <code>.tellavia.speech.v1.UtteranceCompleted completed = 14;</code>
         */
        public Builder setCompleted(
                UtteranceCompleted.Builder builderForValue) {
            copyOnWrite();
            instance.setCompleted(builderForValue.build());
            return this;
        }
        /**
         * <code>.tellavia.speech.v1.UtteranceCompleted completed = 14;</code>
         */
        public Builder mergeCompleted(UtteranceCompleted value) {
            copyOnWrite();
            instance.mergeCompleted(value);
            return this;
        }
        /**
         * <code>.tellavia.speech.v1.UtteranceCompleted completed = 14;</code>
         */
        public Builder clearCompleted() {
            copyOnWrite();
            instance.clearCompleted();
            return this;
        }

        /**
         * <code>.tellavia.speech.v1.ErrorMessage error = 15;</code>
         */
        @Override
        public boolean hasError() {
            return instance.hasError();
        }
        /**
         * <code>.tellavia.speech.v1.ErrorMessage error = 15;</code>
         */
        @Override
        public ErrorMessage getError() {
            return instance.getError();
        }
        /**
         * <code>.tellavia.speech.v1.ErrorMessage error = 15;</code>
         */
        public Builder setError(ErrorMessage value) {
            copyOnWrite();
            instance.setError(value);
            return this;
        }
        /**
         * <code>.tellavia.speech.v1.ErrorMessage error = 15;</code>
         */
        public Builder setError(
                ErrorMessage.Builder builderForValue) {
            copyOnWrite();
            instance.setError(builderForValue.build());
            return this;
        }
        /**
         * <code>.tellavia.speech.v1.ErrorMessage error = 15;</code>
         */
        public Builder mergeError(ErrorMessage value) {
            copyOnWrite();
            instance.mergeError(value);
            return this;
        }
        /**
         * <code>.tellavia.speech.v1.ErrorMessage error = 15;</code>
         */
        public Builder clearError() {
            copyOnWrite();
            instance.clearError();
            return this;
        }
    }
}
